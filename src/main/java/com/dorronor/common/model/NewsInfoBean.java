/*
 * A separate class from HpNewsRecommend.NewsInfoBean, with more fields; every value is text.
 */
package com.dorronor.common.model;

/**
 * One news row; type "1" is a video.
 */
public class NewsInfoBean {
    public String type;
    public String from;
    public String title;
    public String views;
    public String comments;
    public String thumb;
    public String adv_link;
}
