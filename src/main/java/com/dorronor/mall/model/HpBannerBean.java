/*
 * Holds the banner module; each ContentBean pairs a banner string with its advlink, and every
 * setting stays a string.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Home banner module: aspect class, carousel switch and the pages.
 */
public class HpBannerBean {
    public String adminClass, banner_lunbo, background_color;
    public List<ContentBean> content;
    public static class ContentBean {
        public String banner, advlink;
    }
}
