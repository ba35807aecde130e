/*
 * Plain two-field holder with no logic; both fields stay null until the reply or the caller fills
 * them.
 */
package com.dorronor.common.model;

/**
 * Answer of a pay request (client/payment/order or a web page's pay call). payCode is the method
 * that was asked for ("money", "alipay", "wxpay", "friend"), copied in by the caller;
 * friendpay_link is the page on which a friend pays.
 */
public class Data_WaiMai_PayOrder {
    public String payCode;
    public String friendpay_link;
}
