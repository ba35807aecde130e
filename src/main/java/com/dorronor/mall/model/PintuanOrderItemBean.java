/*
 * Mirrors OrderItemBean's row, but names the count product_number, has no from, and reuses that
 * class's LinkUrlsBean.
 */
package com.dorronor.mall.model;

import java.util.Map;

/**
 * One row of mall/huodong/pintuan/myPintuan.
 */
public class PintuanOrderItemBean {
    public String order_id, amount, pay_end_time, group_diff, shop_id, shop_logo, shop_title, product_id, stock_id, product_photo, product_name, stock_name, product_type, product_number, product_price, status_label, need_pay, pay_status, order_status, pick_end_time, pick_code;
    public Map<String, String> button;
    public OrderItemBean.LinkUrlsBean link_urls;
    /** Local pay deadline in ms, set when the pay button is bound; not part of the response. */
    public transient long endPayTime;
    
    public long getEndPayTime() {
        return endPayTime;
    }
}
