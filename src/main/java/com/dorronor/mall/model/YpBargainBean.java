/*
 * Holds a module title and goods rows whose values are all strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Bargain module of the shop yellow page.
 */
public class YpBargainBean {
    public String title;
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String photo, title, views, commission, max_price, product_id;
    }
}
