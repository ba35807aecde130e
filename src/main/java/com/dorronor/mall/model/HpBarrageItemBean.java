/*
 * Holds the list of recent-order rows, each kept as three plain strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Recent orders for the barrage.
 */
public class HpBarrageItemBean {
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String photo, title, format_time;
    }
}
