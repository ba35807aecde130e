/*
 * Holds the category module; defaultX maps the JSON key "default", which is a Java keyword.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Home category module: style four, five or six and the cells.
 */
public class HpCategoryBean {
    @SerializedName("default")
    public String defaultX;
    public String background_color;
    public List<ContentBean> content;
    public static class ContentBean {
        /**
         * Only banner and title have getters; advlink, function_name and params are read straight
         * from the fields.
         */
        public String banner, title, advlink, function_name, params;
        
        public String getBanner() {
            return banner;
        }
        
        public String getTitle() {
            return title;
        }
    }
}
