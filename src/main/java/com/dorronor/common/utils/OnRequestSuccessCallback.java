package com.dorronor.common.utils;

/**
 * Callback of HttpUtils.postUrl, which hands over the raw reply. Runs on the main thread.
 */
public interface OnRequestSuccessCallback {

    /** Before the request is sent. */
    void onBeforeAnimate();

    /** The request failed: no reply from the server. */
    void onErrorAnimate();

    /** The raw reply, whatever its error code. */
    void onSuccess(String url, String result);
}
