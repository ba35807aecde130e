/*
 * Holds one url string and nothing else.
 */
package com.dorronor.mall.web.pojo;

/**
 * Link a page asks to load.
 */
public class UrlBean {
    public String url;
}
