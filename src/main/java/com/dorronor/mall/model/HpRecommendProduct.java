/*
 * Holds takeaway goods rows, each nesting a ShopBean that in turn nests a PeiTypeBean with one
 * label; "default" maps to defaultX since it is a Java keyword.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Home takeaway goods module.
 */
public class HpRecommendProduct {
    @SerializedName("default")
    public String defaultX;
    public List<RecommendProductBean> items;
    public static class RecommendProductBean {
        /**
         * Every price and flag, is_discount included, is kept as a string.
         */
        public String shop_id, product_id, photo, title, sales, good, disclabel, quotalabel, price, oldprice, is_discount, huodong_id;
        public ShopBean shop;
    }
    public static class ShopBean {
        public String title, freight, is_reduce_pei, reduceEd_freight;
        public PeiTypeBean peiType;
    }
    public static class PeiTypeBean {
        public String label;
    }
}
