package com.dorronor.common.utils;

import com.dorronor.waimai.MyApplication;

/**
 * Callback of HttpUtils.postUrlWithBaseResponse. T is the type the reply is parsed into with Gson,
 * read from the subclass's generic type, so subclass it anonymously with T spelled out.
 * Every callback runs on the main thread.
 */
public class OnRequestSuccess<T> {

    public void onSuccess(String url, T data) {
    }

    /** A failed request or a server error: the default shows its message. */
    public void onFailure(Exception e) {
        if (e != null && e.getMessage() != null) {
            ToastUtil.show(e.getMessage());
        }
    }

    /** Runs after onSuccess or onFailure. */
    public void onAfter() {
    }
}
