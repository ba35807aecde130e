/*
 * Holds the shop's goods rows; they match IndexProductBean's rows except that price stands where
 * min_price does.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/shop/product_items.
 */
public class ShopHomeItemsBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String true_type, huodong_type, price, is_new, photo, title, views, commission, huodong_price, max_price, product_id;
    }
}
