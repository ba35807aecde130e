/*
 * Gson reads the whole answer into this object, error and message included. The inner classes are
 * Serializable, so a single stream or its shop can be put into a Bundle or an Intent.
 */
package com.dorronor.waimai.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of live streams, with the shop they belong to when the list is one shop's.
 */
public class LiveListDataBean {
    public String error, message;
    public DataBean data;

    public static class DataBean {
        public ShopBean shop;
        public List<LiveItemBean> items;

        public static class ShopBean implements Serializable {
            public String shop_id, logo, title, sub_count, is_subscribe;
        }

        /**
         * status "0" is live, "1" not started, anything else a replay; times are in milliseconds;
         * link is the live room.
         */
        public static class LiveItemBean implements Serializable {
            public String live_id, name, photo, status, startTime, endTime, shop_id, link;
            /**
             * Each stream carries its own shop, separate from the list-level shop held in
             * DataBean.
             */
            public ShopBean shop;
            public List<ProductInfo> products;
        }
    }
}
