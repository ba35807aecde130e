/*
 * Public fields named after the response keys hold the bargain progress, the product and the
 * friends who helped.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/huodong/cut/cutlog_detail.
 */
public class BargainDetailBean {
    public String cut_number, cut_price, number;
    public ProductInfoBean product_info;
    public List<BargainUserInfoBean> userinfo;
    public static class ProductInfoBean {
        public String photo, title, price, yu_price;
    }
}
