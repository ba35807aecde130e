/*
 * One bargain order row whose values all arrive as strings. button maps button keys to server
 * values. endPayTime is local state, and transient keeps it out of serialization.
 */
package com.dorronor.mall.model;

import java.util.Map;

/**
 * One row of mall/huodong/cut/cut_items.
 */
public class BargainItemBean {
    public String order_id, amount, pay_end_time, product_id, stock_id, shop_id, shop_logo, shop_title, product_photo, product_name, stock_name, type, number, status_label, need_pay, cut_number, heji, endtime, yu_number, order_status, pick_end_time, pick_code;
    public Map<String, String> button;
    public OrderItemBean.LinkUrlsBean link_urls;
    /** Local pay deadline in ms, set when the pay button is bound; not part of the response. */
    public transient long endPayTime;
    
    public long getEndPayTime() {
        return endPayTime;
    }
}
