/*
 * Serializable, which LiveItemBean, itself Serializable, relies on for its products list.
 */
package com.dorronor.waimai.model;

import java.io.Serializable;

/**
 * A product shown in a shop card or a live stream: picture, name, price and the price before
 * discount.
 */
public class ProductInfo implements Serializable {
    public String product_id, shop_id, photo, title, price, oldprice;
}
