package com.dorronor.common.model;

/**
 * An errand order: from "mai" (buy content at from_addr, optional) or "song" (fetch content at
 * from_addr); delivered to to_addr, contact phone mobile. xiaofei is the tip, pei_amount the fee
 * to pay.
 */
public class RunOrderBean {
    public String order_id;
    public String from;
    public String status_label;
    public String content;
    public String from_addr;
    public String to_addr;
    public String mobile;
    public String xiaofei;
    public String pei_amount;
    public String time;
}
