/*
 * These nested TitleBean and NewsInfoBean classes are separate from HpLifeRecommendBean.TitleBean
 * and the top-level NewsInfoBean, so imports must pick the intended one.
 */
package com.dorronor.common.model;

import java.util.List;

/**
 * Home news ticker module: a title picture and the headlines that scroll by.
 */
public class HpNewsRecommend {
    public TitleBean title;
    public List<NewsInfoBean> items;

    public static class TitleBean {
        public String photo;
        public String link;
    }

    public static class NewsInfoBean {
        public String title;
        public String link;
    }
}
