package com.dorronor.mall.web.pojo;

/**
 * Shop a page asks to open.
 */
public class ShopInfoBean {
    public String shop_id;
}
