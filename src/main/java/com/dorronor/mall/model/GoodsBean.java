/*
 * Goods rows arrive with MallCateBean categories, so one response fills both the list and its
 * filter.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/product/index: goods and the categories to filter by.
 */
public class GoodsBean {
    public List<ItemsBean> items;
    public List<MallCateBean.ItemsBean> cate_items;
    public static class ItemsBean {
        public String true_type, huodong_type, is_new, photo, title, views, commission, huodong_price, max_price, product_id;
    }
}
