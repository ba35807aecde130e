/*
 * Holds the group-buy module; the keys "default" and "new" are Java keywords, so @SerializedName
 * maps them to defaultX and newX.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Home group-buy module: title picture, style, "new" badge and goods.
 */
public class HpGroupBuyBean {
    @SerializedName("default")
    public String defaultX;
    @SerializedName("new")
    public NewBean newX;
    public String button;
    public TitleBean title;
    public List<ItemsBean> items;
    public static class TitleBean {
        public String style, photo;
    }
    public static class NewBean {
        public String style, color;
    }
    public static class ItemsBean {
        public String product_id, is_new, photo, title, views, commission, max_price, huodong_price;
        /**
         * member is a plain list of strings per goods, the only list field in these rows.
         */
        public List<String> member;
    }
}
