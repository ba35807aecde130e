/*
 * Wraps one page of ShopItems under the JSON key items for Gson.
 */
package com.dorronor.waimai.model;

import java.util.List;

public class HomeShopItems {
    public List<ShopItems> items;
}
