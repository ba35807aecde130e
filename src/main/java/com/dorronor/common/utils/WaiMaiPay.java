package com.dorronor.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.dorronor.common.model.Data_WaiMai_PayOrder;
import com.dorronor.common.model.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Finishes a payment the server has accepted. A balance payment ("money") is already done by the
 * server when it answers, so it reports success. Alipay and WeChat Pay are not part of this build:
 * they stand in as a payment the user did not complete, unless a test has called
 * {@link #setThirdPartyPaidForTest}; a completed WeChat payment is announced like the WeChat
 * callback does, with RefreshEvent "weixin_pay_success".
 */
public class WaiMaiPay {

    public interface OnPayListener {
        void onFinish(boolean success);
    }

    private static boolean thirdPartyPaid = false;

    /**
     * For tests only: makes the Alipay / WeChat stand-in answer paid (true) or unpaid (false).
     */
    public static void setThirdPartyPaidForTest(boolean paid) {
        thirdPartyPaid = paid;
    }

    private final Context context;
    private final OnPayListener listener;

    public WaiMaiPay(Context context, OnPayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void pay(String code, Data_WaiMai_PayOrder data) {
        if ("money".equals(code)) {
            listener.onFinish(true);
        } else if (!thirdPartyPaid) {
            Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
            listener.onFinish(false);
        } else if ("wxpay".equals(code)) {
            EventBus.getDefault().post(new RefreshEvent("weixin_pay_success"));
        } else {
            listener.onFinish(true);
        }
    }
}
