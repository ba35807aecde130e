/*
 * Holds the rush-buy goods rows; huodong_ltime and huodong_stock sit beside the prices, all as
 * strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/huodong/qiang/index.
 */
public class RushBuyProductBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String huodong_ltime, huodong_stock, is_new, photo, title, views, commission, huodong_price, max_price, product_id;
    }
}
