/*
 * Holds the goods rows; true_type and huodong_type ride along with the prices, all of them kept as
 * strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/product/items for the category screen.
 */
public class IndexProductBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String true_type, huodong_type, min_price, is_new, photo, title, views, commission, huodong_price, max_price, product_id;
    }
}
