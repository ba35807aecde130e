/*
 * Holds the activity module; defaultX maps the JSON key "default", a Java keyword, and title
 * shares ContentBean's banner and advlink shape with the tiles.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Home activity module: style stA to stI, title picture and the tiles in style order.
 */
public class HpActivityBean {
    @SerializedName("default")
    public String defaultX;
    public String background_color;
    public ContentBean title;
    public List<ContentBean> content;
    public static class ContentBean {
        public String banner, advlink;
    }
}
