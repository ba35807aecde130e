/*
 * Shares its name with the model ShopInfoBean but is a different type.
 */
package com.dorronor.mall.web.pojo;

/**
 * Shop (and, for a shop detail, the product to show) a page asks to open.
 */
public class ShopInfoBean {
    public String shop_id;
    public String product_id;
}
