/*
 * Holds a module title and goods rows, each with member as a list of strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Group-buy module of the shop yellow page.
 */
public class YpGroupBuyBean {
    public String title;
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String photo, title, views, commission, huodong_price, max_price, product_id;
        public List<String> member;
    }
}
