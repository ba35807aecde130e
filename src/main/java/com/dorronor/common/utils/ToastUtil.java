package com.dorronor.common.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.dorronor.waimai.MyApplication;

public class ToastUtil {

    public static void show(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int resId) {
        show(MyApplication.getContext().getText(resId));
    }
}
