/*
 * Gson fills the public fields by name. The nested classes carry the rank badge, a coloured tag
 * and one coloured line per activity, and the delivery label comes from PeiTypeBean.
 */
package com.dorronor.waimai.model;

import com.dorronor.waimai.overlay.PeiTypeBean;

import java.util.List;

/**
 * A takeaway shop as the shop lists show it: rating, sales, delivery terms, activities and a few
 * products. Flags are "1"/"0" strings; showActivity is the list's own expanded state.
 */
public class ShopItems {
    public String shop_id, title, logo, banner, is_live, avg_score, sales_label, yyst, tips_label;
    public String is_new, min_amount, is_reduce_pei, reduceEd_freight, freight, pei_time;
    public String juli_label, is_ziti, is_refund;
    public RankBean rank;
    public TagInfoBean tag_info;
    public PeiTypeBean peiType;
    public List<HuodongBean> huodong;
    public List<ProductInfo> products;
    /**
     * Transient, so Gson neither reads nor writes it, and every parsed shop starts collapsed with
     * false.
     */
    public transient boolean showActivity;

    public static class RankBean {
        public String link, label, icon;
    }

    public static class TagInfoBean {
        public String color, title;
    }

    public static class HuodongBean {
        public String title, color;
    }
}
