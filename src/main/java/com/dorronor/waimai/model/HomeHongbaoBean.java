/*
 * Parsed by Gson into public string fields, one content entry per configured packet, with open and
 * every flag kept as text.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * The floating red-packet button of the home page (open "1" shows it) and what a tap opens.
 */
public class HomeHongbaoBean {
    public String open;
    public List<ContentBean> content;

    public static class ContentBean {
        public String banner, is_hdurl, get_hongbao, shop_id, activity_type, url, title, logo;
        public String jump_url, advlink;
    }
}
