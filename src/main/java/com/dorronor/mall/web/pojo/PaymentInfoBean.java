/*
 * Holds amount, order_id, rebackurl and api, all as strings.
 */
package com.dorronor.mall.web.pojo;

/**
 * Order a page asks to pay.
 */
public class PaymentInfoBean {
    public String amount, order_id, rebackurl, api;
}
