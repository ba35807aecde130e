/*
 * Each shop row nests its own ProductsBean list, so goods are grouped by shop rather than listed
 * flat; every value is a string.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/product/search: shops with their matching goods.
 */
public class SearchProductBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String shop_id, is_new, logo, title, avg_score, views, yy_time, juli_label, have_waimai;
        public List<String> tags;
        public List<ProductsBean> products;
    }
    public static class ProductsBean {
        public String product_id, title, huodong_type, min_price, huodong_price;
    }
}
