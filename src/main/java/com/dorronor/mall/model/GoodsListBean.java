/*
 * Plain holder for one goods row; every value, prices included, is a String.
 */
package com.dorronor.mall.model;

/**
 * A goods row of mall/product/items.
 */
public class GoodsListBean {
    public String product_id, photo, title, huodong_type, min_price, huodong_price, max_price, commission;
}
