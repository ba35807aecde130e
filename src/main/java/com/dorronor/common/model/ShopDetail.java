package com.dorronor.common.model;

import com.dorronor.waimai.model.MarketProductsInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * A takeaway shop as its shop page gets it: delivery terms, offers (huodong), coupons, the
 * member red packet, recommended products (tj_items), its product categories (items, with the
 * first category's products in firstgroup_items) and banner ads (advs).
 */
public class ShopDetail implements Serializable {
    public String shop_id;
    public String title;
    public String logo;
    public String freight;
    public String is_reduce_pei;
    public String reduceEd_freight;
    public String min_amount;
    public String pei_time;
    public String delcare;
    public String is_ziti;
    public String is_refund;
    public String share_url;
    public List<HuodongEntity> huodong;
    public List<PsTimeEntity> ps_time;
    public CouponEntity shop_coupon;
    public MemberHongbaoEntity member_hongbao;
    /**
     * A single category object, not a list like items.
     */
    public ItemsEntity tj_items;
    public List<ItemsEntity> items;
    public List<MarketProductsInfoBean> firstgroup_items;
    /**
     * Null when the reply carries no banners, so check it before iterating.
     */
    public List<AdBean> advs;

    public static class HuodongEntity implements Serializable {
        public String word;
        public String color;
        public String title;
    }

    public static class PsTimeEntity implements Serializable {
        public String stime;
        public String ltime;
    }

    public static class CouponEntity implements Serializable {
        public String title;
        public List<CouponItem> items;
    }

    /**
     * A shop coupon; is_get "1" once the user has it.
     */
    public static class CouponItem implements Serializable {
        public String coupon_id;
        public String title;
        public String amount;
        public String min_amount;
        public String limit_time_label;
        public String is_get;
    }

    public static class MemberHongbaoEntity implements Serializable {
        public String title;
        public String desc;
        public String hongbao_amount;
        public String status;
    }

    /**
     * A product category with its products.
     */
    public static class ItemsEntity implements Serializable {
        public String cate_id;
        public String shop_id;
        public String title;
        /**
         * The same DetailEntity as the product detail reply, so spec handling is identical here.
         */
        public List<Data_WaiMai_ShopDetail.DetailEntity> products;
    }

    /**
     * A banner ad: type "1" opens the ad's product page, anything else its link.
     */
    public static class AdBean implements Serializable {
        public String adv_id;
        /**
         * Compared as text with "1"; null also takes the link branch.
         */
        public String type;
        public String photo;
        public String link;
    }
}
