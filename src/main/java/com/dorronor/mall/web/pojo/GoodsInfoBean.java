/*
 * Holds just true_type and product_id, both as strings.
 */
package com.dorronor.mall.web.pojo;

/**
 * Goods a page asks to open.
 */
public class GoodsInfoBean {
    public String true_type, product_id;
}
