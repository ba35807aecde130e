/*
 * Holds the shop module's settings; the JSON key "default" lands in defaultx, spelt with a
 * lower-case x unlike the other beans.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Home shop module: mall ("all") or takeaway shops, tabs and quick filters.
 */
public class HpShopBean {
    public String from, youhui;
    @SerializedName("default")
    public String defaultx;
    public QuickFilterBean quick_filter;
    public List<TabInfoBean> tablist;
    public static class QuickFilterBean {
        /**
         * open is a string switch, and each filter is a key and val pair of strings.
         */
        public String open;
        public List<ContentBean> content;
        public static class ContentBean {
            public String key, val;
        }
    }
    public static class TabInfoBean {
        public String cate_id, pei_filter, title;
    }
}
