// Stand-in for JiGuang JVerification's custom view click callback (cn.jiguang.sdk:jverification, not served).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
