// Replaces OkGo's com.lzy.okgo.callback.Callback: turns the raw answer into T and takes the success.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Lacks the library's onStart, onError and onFinish.
 */
public interface Callback<T> {
    /** Runs on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    /** Runs on the main thread. */
    void onSuccess(Response<T> response);
}
