/*
 * Holds shop rows with their tags as string lists, plus cate_items of CateInfoBean to filter by.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/shop/items: shops and the categories to filter by.
 */
public class ShopListBean {
    public List<ItemsBean> items;
    public List<CateInfoBean> cate_items;
    public static class ItemsBean {
        public String shop_id, is_new, logo, title, avg_score, views, yy_time, juli_label, have_waimai;
        public List<String> tags;
    }
}
