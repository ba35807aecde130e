/*
 * Holds the yellow page reply; config keeps each module's settings as raw JsonElements in a
 * LinkedTreeMap, which keeps the reply's key order.
 */
package com.dorronor.mall.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import java.util.Map;

/**
 * Data of mall/shop/yellow; config maps a module name to its settings.
 */
public class YellowPageBean {
    public String error, message;
    public YellowShopBean shop;
    @SerializedName("waimai")
    public YellowWaiMaiBean waiMai;
    public LinkedTreeMap<String, JsonElement> config;
    
    /**
     * The no-argument constructor leaves every field null for Gson to fill.
     */
    public YellowPageBean() {
    }
    
    public YellowPageBean(String error, String message, YellowShopBean shop, YellowWaiMaiBean waiMai, LinkedTreeMap<String, JsonElement> config) {
        this.error = error;
        this.message = message;
        this.shop = shop;
        this.waiMai = waiMai;
        this.config = config;
    }
}
