/*
 * Counts such as collects and products arrive as strings.
 */
package com.dorronor.mall.model;

/**
 * Shop card of a goods detail.
 */
public class ShopInfoBean {
    public String shop_id, logo, title, collects, products, phone;
}
