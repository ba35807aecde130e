/*
 * Holds settings only, no goods; the JSON keys "default" and "new" land in defaultX and newX
 * because both are Java keywords.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

/**
 * Home goods module: list style, "new" badge and button.
 */
public class HpGoodsBean {
    @SerializedName("default")
    public String defaultX;
    @SerializedName("new")
    public NewBean newX;
    public String button;
    public static class NewBean {
        public String style, color;
    }
}
