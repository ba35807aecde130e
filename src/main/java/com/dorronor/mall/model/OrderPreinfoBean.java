/*
 * Holds the order preview: totals as strings, the coupon and red packet lists to choose from, and
 * nested goods, shop and address.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/order/preinfo: the order as it would be created.
 */
public class OrderPreinfoBean {
    public String freight, coupon_id, coupon, hongbao_id, hongbao, total;
    public List<CouponsBean> coupon_items;
    /**
     * Red packets reuse HongbaoBean, so they can be shown wherever a CouponsInterface is taken.
     */
    public List<HongbaoBean> hongbao_items;
    public ProductBean product;
    public ShopBean shop;
    public AddrBean addr;
    public static class ProductBean {
        public String product_id, title, photo, stock_name, price, number, all_product_price, pei_type, huodong_type;
    }
    public static class ShopBean {
        public String shop_id, logo, title, addr;
    }
    public static class AddrBean {
        public String addr_id, contact, mobile, addr;
    }
}
