/*
 * Each comment row keeps score, zan and dateline as strings, with photos as a list of strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Comment module of the shop yellow page.
 */
public class YpCommentBean {
    public String title, shop_id;
    public List<ItemsBean> items;
    public static class ItemsBean {
        public String shop_id, face, nickname, dateline, score, title, stock_name, content, reply, zan;
        public List<String> photos;
    }
}
