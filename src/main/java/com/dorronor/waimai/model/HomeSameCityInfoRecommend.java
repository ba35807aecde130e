/*
 * Parsed by Gson; title holds only the style switch, the picture and the link, while items reuse
 * the common LifeInfoBean.
 */
package com.dorronor.waimai.model;

import com.dorronor.common.model.LifeInfoBean;

import java.util.List;

/**
 * The home "same city" block: a head picture (style "show") and life posts.
 */
public class HomeSameCityInfoRecommend {
    public Title title;
    public List<LifeInfoBean> items;

    public static class Title {
        public String style, photo, advlink;
    }
}
