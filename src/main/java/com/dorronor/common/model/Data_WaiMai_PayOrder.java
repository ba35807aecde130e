package com.dorronor.common.model;

/**
 * Answer of a pay request (client/payment/order or a web page's pay call). payCode is the method
 * that was asked for ("money", "alipay", "wxpay", "friend"), copied in by the caller; friendpay_link
 * is the page a friend pays on; pay_info is what the Alipay / WeChat side needs to start paying.
 */
public class Data_WaiMai_PayOrder {
    public String payCode;
    public String order_id;
    public String amount;
    public String friendpay_link;
    public String pay_info;
}
