/*
 * Every value is a string, lng and lat included, so they need parsing before use.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * The shop of mall/shop/yellow.
 */
public class YellowShopBean {
    public String shop_id, title, logo, banner, have_mall, have_waimai, views, collects, info, yy_time, phone, addr, score, comments, cates_title, detail, weixin, apply_url, lng, lat, is_collect;
    public List<String> tags;
}
