/*
 * Reuses the takeaway ShopItems model for the shops, so this bean only adds its two switches;
 * "default" maps to defaultX because it is a Java keyword.
 */
package com.dorronor.mall.model;

import com.dorronor.waimai.model.ShopItems;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Home recommended takeaway shops: "two" turns one shop a page, anything else lists them; youhui
 * "1" shows each shop's activities.
 */
public class HpRecommendShop {
    @SerializedName("default")
    public String defaultX;
    public String youhui;
    public List<ShopItems> items;
}
