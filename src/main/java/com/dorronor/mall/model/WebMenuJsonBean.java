/*
 * Each menu item names a native function_name with its params as a string.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Menu a page asks the title bar to show.
 */
public class WebMenuJsonBean {
    public String title, icon, page;
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String icon, title, function_name, params;
    }
}
