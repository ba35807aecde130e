/*
 * Five text fields with a single getter; a null or unexpected type falls into the plain WeChat
 * case.
 */
package com.dorronor.common.model;

/**
 * A web page's share request; type "pyq" is WeChat Moments, "qq" QQ, anything else WeChat.
 */
public class ShareTypeBean {
    public String link;
    public String title;
    public String imgUrl;
    public String type;
    public String desc;

    public String getDesc() {
        return desc;
    }
}
