package com.dorronor.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.dorronor.waimai.R;

import java.util.WeakHashMap;

/**
 * One waiting dialog per screen: show it while a request runs, dismiss it with the same context.
 */
public class ProgressDialogUtil {

    private static final WeakHashMap<Context, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void showProgressDialog(Context context) {
        // Only a live activity can show a dialog.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        ProgressDialog dialog = dialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.server_loading));
            dialog.setCanceledOnTouchOutside(false);
            dialogs.put(context, dialog);
        }
        dialog.show();
    }

    public static void dismiss(Context context) {
        ProgressDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
