/*
 * Serializable as a whole, so the product groups inside it must be Serializable too, which
 * ProductBean and ProductModle are. Getters cover only five fields, and everything else is read
 * directly. Every value is text, including dateline, pay_ltime and both default scores, so parse
 * before any arithmetic. Map lookups on button are exact, so keys must be spelled as the reply
 * sends them, CancleOrder included.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * One takeaway order of client/waimai/order/index. button holds the actions the order allows
 * ("1" = shown): topay, CancleOrder, reminder, confirm, kefu, refundorder, refund_detail,
 * toevaluate, lookevaluate, again. pay_ltime is the pay window in minutes, dateline the order time
 * in seconds.
 */
public class ShopOrderModel implements Serializable {
    public String order_id;
    public String shop_id;
    public String shop_logo;
    public String shop_title;
    public String order_status;
    public String status_label;
    public String amount;
    public String time;
    public String dateline;
    public String pay_ltime;
    public String phone;
    public String comment_id;
    public String pei_type;
    public String refund_url;
    public String spend_number;
    public String jifen_total;
    public String default_shop_score;
    public String default_peisong_score;
    public Map<String, String> button;
    public ArrayList<OrderdetailModel.ProductBean> products;

    public String getOrder_id() {
        return order_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getPei_type() {
        return pei_type;
    }

    public String getRefund_url() {
        return refund_url;
    }
}
