/*
 * Carries one string set in the constructor; mMsg is public, so receivers can also overwrite it.
 */
package com.dorronor.common.model;

/**
 * EventBus note that something changed elsewhere, e.g. "weixin_pay_success".
 */
public class RefreshEvent {
    public String mMsg;

    public RefreshEvent(String msg) {
        mMsg = msg;
    }

    public String getmMsg() {
        return mMsg;
    }
}
