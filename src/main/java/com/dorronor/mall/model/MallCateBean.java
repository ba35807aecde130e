/*
 * Holds a two-level category tree: each top category lists its children, and only the children
 * carry a photo.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/cate/items and mall/cate/all_items.
 */
public class MallCateBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String cate_id, title;
        public List<SubCateBean> children;
        public static class SubCateBean {
            public String cate_id, title, photo;
        }
    }
}
