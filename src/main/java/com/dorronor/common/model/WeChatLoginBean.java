/*
 * Serializable so it can travel whole; all four values are text and may be null.
 */
package com.dorronor.common.model;

import java.io.Serializable;

/**
 * What the WeChat authorisation returned, sent on with the WeChat login and bind calls.
 */
public class WeChatLoginBean implements Serializable {
    public String openid;
    public String unionid;
    public String name;
    public String imageUrl;
}
