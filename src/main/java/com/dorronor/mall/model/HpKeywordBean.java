/*
 * Holds the two colours as strings and the words as rows with one keyword each.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Home hot search words.
 */
public class HpKeywordBean {
    public String color, background_color;
    public List<ContentBean> content;
    public static class ContentBean {
        public String keyword;
    }
}
