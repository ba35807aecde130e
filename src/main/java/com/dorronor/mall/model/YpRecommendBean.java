/*
 * Holds a module title and goods rows of five strings each.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Recommend module of the shop yellow page.
 */
public class YpRecommendBean {
    public String title;
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String photo, title, price, max_price, product_id;
    }
}
