/*
 * Gson fills the list in server order. Each entry's default value comes from the JSON key default,
 * a Java keyword, hence the field name defaultX.
 */
package com.dorronor.waimai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home tab module: one list page per tab whose open is "1".
 */
public class HpTabConfigBean {
    public List<ConfigBean> config;

    public static class ConfigBean {
        public String open, title, sub_title, type, product_type, button;
        @SerializedName("default")
        public String defaultX;
    }
}
