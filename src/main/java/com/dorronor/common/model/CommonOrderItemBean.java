/*
 * One class carries every order kind: the takeaway, errand and mall fields sit side by side, and
 * those a row's type does not use stay null when the reply omits them. Every number, amount and
 * time arrives as text and needs converting, for example with toLongValue, which turns null or
 * unreadable text into 0. endPayTime is transient, so Java serialization skips it and Gson never
 * fills it from the reply.
 */
package com.dorronor.common.model;

import java.util.List;
import java.util.Map;

/**
 * One row of the unified order list (client/order/index); type is "waimai", "paotui", "mall" or
 * "dinein". button holds the actions the order allows ("1" = shown), keyed as each row's holder
 * names them. Times: dateline and pay_end_time in seconds, pay_ltime in minutes.
 */
public class CommonOrderItemBean {
    public String type;
    public String order_id;
    public String order_status;
    public String status_label;
    public String from;
    public String title;
    public String link;
    public String time;
    public String dateline;
    public String amount;
    /**
     * Looked up by exact key; the map itself is null when the reply has no button object.
     */
    public Map<String, String> button;

    // takeaway and dine-in
    public String shop_id;
    public String shop_logo;
    public String shop_title;
    public String comment_id;
    public String pei_type;
    public String refund_url;
    public String phone;
    public String pay_ltime;
    public String spend_number;
    public String jifen_total;
    public List<OrderdetailModel.ProductBean> products;

    // errand
    public String pei_amount;

    // mall
    public String product_name;
    public String product_photo;
    public String product_type;
    public String product_price;
    public String stock_name;
    public String number;
    public String need_pay;
    public String pay_status;
    public String pay_end_time;
    public String group_diff;
    public String pick_code;
    public String pick_end_time;
    public LinkUrls link_urls;

    /**
     * When the pay button's countdown ends, in ms; set while the row is shown.
     */
    public transient long endPayTime;

    public static class LinkUrls {
        public String order_detail;
        public String pingjia;
        public String cha_pingjia;
        public String tuikuan;
        public String tuikuan_info;
        public String cut_detail;
    }
}
