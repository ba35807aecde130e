/*
 * Rows carry huodong_price and huodong_stock but no max_price, all as strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Rush-buy module of the shop yellow page.
 */
public class YpRushBuyBean {
    public String title;
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String photo, title, huodong_price, huodong_stock, product_id;
    }
}
