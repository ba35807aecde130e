/*
 * The JSON key default is a Java keyword, so @SerializedName maps it onto defaultX. items reuses
 * LifeInfoBean, so these rows parse exactly like LifeComponent's posts.
 */
package com.dorronor.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home "recommended life posts" module: a title picture, which posts (lifefrom) and in which
 * style (default "1" or not).
 */
public class HpLifeRecommendBean {
    public TitleBean title;
    public String lifefrom;
    @SerializedName("default")
    public String defaultX;
    public List<LifeInfoBean> items;

    public static class TitleBean {
        public String photo;
        public String link;
    }
}
