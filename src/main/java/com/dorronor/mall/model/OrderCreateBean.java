/*
 * Holds the created order's id, amount, member_money and link as strings.
 */
package com.dorronor.mall.model;

/**
 * Data of mall/order/create.
 */
public class OrderCreateBean {
    public String order_id, amount, member_money, link;
}
