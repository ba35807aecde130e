package com.dorronor.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A takeaway product as the shop's product calls return it. With is_spec "1" it is sold in the
 * specs of specs; specification lists the attributes (key, values) the buyer picks from.
 */
public class Data_WaiMai_ShopDetail implements Serializable {
    public DetailEntity detail;

    public static class DetailEntity implements Serializable {
        public String product_id;
        public String shop_id;
        public String title;
        public String photo;
        public String intro;
        public String unit;
        public String sales;
        public String good;
        public String price;
        public String oldprice;
        public String diffprice;
        public String package_price;
        /**
         * An int, so a value missing from the reply is left at 0 rather than null.
         */
        public int sale_sku;
        public String cate_id;
        public String cat_id;
        public String cate_str;
        public String is_spec;
        public String is_must;
        public String is_discount;
        public String is_half;
        public String halflabel;
        public String chucan_time_label;
        public String start_selling;
        public List<SpecsEntity> specs;
        public List<SpecificationEntity> specification;

        public static class SpecsEntity implements Serializable {
            public String spec_id;
            public String spec_name;
            public String spec_photo;
            public String price;
            public String oldprice;
            public String diffprice;
            public String package_price;
            public int sale_sku;
            public String is_discount;
            public String start_selling;
        }

        public static class SpecificationEntity implements Serializable {
            public String key;
            public List<String> val;
        }
    }
}
