/*
 * Holds the title bar settings, with the JSON key "default" mapped to defaultX because it is a
 * Java keyword; weather nests its own strings.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

/**
 * Home title bar: search style, colours, location and weather.
 */
public class HpHeaderBean {
    @SerializedName("default")
    public String defaultX;
    public String color, arrowd, location, so, so_title, background_color;
    public WeatherBean weather;
    public static class WeatherBean {
        public String icon, temperature, title, indicator;
    }
}
