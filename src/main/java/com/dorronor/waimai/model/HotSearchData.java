/*
 * Gson reads the words as plain strings and each shop as only an id, a logo and a title.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * Hot search words and recommended shops of the takeaway search page.
 */
public class HotSearchData {
    public List<String> items;
    public List<ShopInfo> shops;

    public static class ShopInfo {
        public String shop_id, logo, title;
    }
}
