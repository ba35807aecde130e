/*
 * Gson keeps every value a string, ltime included, so a countdown must parse it first. The content
 * entries share the card fields of CombineActivityInfoBean.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * A home block of shop goods, vouchers ("quan") or reservations ("yuyue"); ltime ends a "miaosha"
 * countdown (Unix seconds).
 */
public class StoreProductModel {
    public String title, ltime, from, advlink;
    public List<ContentBean> content;

    public static class ContentBean {
        public String product_name, photo, store_logo, tag_photo, price, old_price, tuan_text;
        public String discount_rate;
    }
}
