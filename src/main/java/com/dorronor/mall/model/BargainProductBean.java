/*
 * The bargain goods list, each item with prices, views and commission as strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/huodong/cut/items.
 */
public class BargainProductBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String price, is_new, photo, title, views, commission, huodong_price, max_price, product_id;
    }
}
