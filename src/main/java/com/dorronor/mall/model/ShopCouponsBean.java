/*
 * Holds coupon rows whose amounts, ltime and receive_status are all strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/coupon/items.
 */
public class ShopCouponsBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String coupon_id, title, coupon_amount, order_amount, ltime, receive_status;
    }
}
