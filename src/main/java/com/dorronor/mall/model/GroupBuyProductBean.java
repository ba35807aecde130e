/*
 * Holds the reply as a list of ItemsBean rows; each row keeps its prices as strings and group_face
 * as a list of strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/huodong/pintuan/index.
 */
public class GroupBuyProductBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String is_new, photo, title, views, commission, huodong_price, max_price, product_id;
        public List<String> group_face;
    }
}
