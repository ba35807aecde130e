/*
 * Gson fills a header with a banner and a link, then the goods. Each good names its shop through a
 * nested Shop that holds only its title, and prices and labels stay strings.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * The home discount-goods strip.
 */
public class MyDisCountGoodsBean {
    public Title title;
    public List<DiscountGoodsBean> items;

    public static class Title {
        public String banner, advlink;
    }

    public static class DiscountGoodsBean {
        public String shop_id, product_id, photo, title, price, oldprice, disclabel;
        public Shop shop;

        public static class Shop {
            public String title;
        }
    }
}
