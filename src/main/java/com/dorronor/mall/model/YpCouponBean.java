/*
 * Rows match ShopCouponsBean's rows field for field, but as a separate nested type.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Coupon module of the shop yellow page.
 */
public class YpCouponBean {
    public String title, shop_id;
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String coupon_id, title, coupon_amount, order_amount, ltime, receive_status;
    }
}
