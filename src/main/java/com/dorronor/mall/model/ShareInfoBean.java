/*
 * All seven values, have_wx_app included, are kept as strings.
 */
package com.dorronor.mall.model;

/**
 * What a share sends: the page link, its card text and picture, and the WeChat mini program if any.
 */
public class ShareInfoBean {
    public String title, intro, photo, link, wx_app_id, wx_app_url, have_wx_app;
}
