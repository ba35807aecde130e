/*
 * Shows short toasts through the application context, so callers need no activity. The text
 * overload skips null or empty text. The resource overloads resolve the string first and then pass
 * it to the text overload.
 */
package com.dorronor.mall

import android.content.pm.ApplicationInfo
import android.widget.Toast
import androidx.annotation.StringRes
import com.dorronor.waimai.MyApplication

/**
 * Short toasts from anywhere, shown with the application context.
 */
object ToastUtil {

    @JvmStatic
    fun show(text: String?) {
        if (!text.isNullOrEmpty()) Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(@StringRes resId: Int) {
        show(MyApplication.getContext().getString(resId))
    }

    /**
     * Shows the text only in a debuggable build: it is meant for developers, not users.
     */
    @JvmStatic
    fun debugShow(@StringRes resId: Int) {
        if (MyApplication.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) show(resId)
    }
}
