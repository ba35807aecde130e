/*
 * Holds one order row; every reply value is a String, while button and link_urls group the actions
 * the row can offer.
 */
package com.dorronor.mall.model;

import java.util.Map;

/**
 * One row of mall/order/orderlist. button maps a button key to "1" when it shows.
 */
public class OrderItemBean {
    public String order_id, from, amount, pay_end_time, group_diff, shop_id, shop_logo, shop_title, product_id, stock_id, product_photo, product_name, stock_name, product_type, number, product_price, status_label, need_pay, pay_status, order_status, pick_end_time, pick_code;
    public Map<String, String> button;
    public LinkUrlsBean link_urls;
    /** Local pay deadline in ms, set when the pay button is bound; not part of the response. */
    public transient long endPayTime;
    
    public long getEndPayTime() {
        return endPayTime;
    }
    public static class LinkUrlsBean {
        /**
         * This nested type is reused by PintuanOrderItemBean for its link_urls.
         */
        public String tuikuan, tuikuan_info, cut_detail, pingjia, cha_pingjia, order_detail, pintuan_share;
    }
}
