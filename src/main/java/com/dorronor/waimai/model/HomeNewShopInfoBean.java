/*
 * Gson fills it: a block title and link, then one content entry per shop, with is_new and is_chain
 * kept as string flags.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * The home "new shops" block.
 */
public class HomeNewShopInfoBean {
    public String title, advlink;
    public List<ContentBean> content;

    public static class ContentBean {
        public String store_name, store_logo, is_new, is_chain, price;
    }
}
