package com.dorronor.common.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dorronor.waimai.MyApplication;

public class ToastUtils {

    /** A toast in the middle of the screen. */
    public static void showCentreToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast toast = Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
