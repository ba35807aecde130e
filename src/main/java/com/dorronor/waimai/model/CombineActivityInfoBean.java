/*
 * Gson fills the public fields by name. Prices, rates and ltime stay strings, so any arithmetic
 * needs parsing first, and a card missing from the JSON leaves one or two null.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * Two activity cards side by side on the home page.
 */
public class CombineActivityInfoBean {
    public ActivityInfoBean one, two;

    public static class ActivityInfoBean {
        public String title, from, advlink, ltime;
        public List<ContentBean> content;

        public static class ContentBean {
            public String product_name, photo, store_logo, tag_photo, price, old_price, tuan_text;
            public String discount_rate;
        }
    }
}
