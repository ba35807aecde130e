/*
 * A plain mutable holder with one getter and one setter per field, and no checks or defaults
 * beyond Java's own, so every string starts out null.
 */
package com.dorronor.waimai.model;

/**
 * What a share sends: link, title, description and a picture (logo URL, else the resource in
 * REImageRocs); a WeChat mini program when have_wx_app is "1".
 */
public class ShareItem {
    /**
     * have_wx_app is a string flag, compared as text rather than as a boolean.
     */
    private String url, logo, title, description, have_wx_app, wx_app_url, wx_app_id;
    /**
     * Holds an Android resource id. It stays 0 until set, and 0 is never a valid resource id.
     */
    private int REImageRocs;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getHave_wx_app() { return have_wx_app; }
    public void setHave_wx_app(String have_wx_app) { this.have_wx_app = have_wx_app; }
    public String getWx_app_url() { return wx_app_url; }
    public void setWx_app_url(String wx_app_url) { this.wx_app_url = wx_app_url; }
    public String getWx_app_id() { return wx_app_id; }
    public void setWx_app_id(String wx_app_id) { this.wx_app_id = wx_app_id; }
    public int getREImageRocs() { return REImageRocs; }
    public void setREImageRocs(int REImageRocs) { this.REImageRocs = REImageRocs; }
}
