/*
 * Serializable, so a post can be written out whole, but only because every nested class it holds
 * implements Serializable too. A new nested type that does not will make serializing the post
 * fail. Counts such as views, comments and zan are text, so changing one after a like means
 * parsing it, for example with toIntValue (null gives 0), and writing the string back. The
 * optional parts inherent_attr, hongbao, tags, media and comment_items stay null when the reply
 * omits them.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * One life post (job, house, second-hand, community or life, by from). type "1" has photos in
 * media, "2" a video with thumb. is_follow, zan and is_zan change when the user follows or likes.
 */
public class LifeInfoBean implements Serializable {
    public String life_id;
    public String uid;
    public String from;
    public String type;
    public String link;
    public String cate_link;
    public String user_link;
    public String title;
    public String content;
    public String cate_title;
    public String nickname;
    public String face;
    public String thumb;
    public String addr;
    public String total_money;
    public String views;
    public String comments;
    public String format_dateline;
    public String is_top;
    public String is_follow;
    public String zan;
    public String is_zan;
    public InherentAttrBean inherent_attr;
    public HongbaoBean hongbao;
    public List<TagInfoBean> tags;
    public List<MediaInfoBean> media;
    public List<CommentInfoBean> comment_items;

    public static class InherentAttrBean implements Serializable {
        public String price;
        public String salary;
        public String company;
        public String apartment;
        public String area;
        /** "yyyy-MM-dd HH:mm" */
        public String end_time;
    }

    public static class HongbaoBean implements Serializable {
        public String hongbao_id;
        public String hongbao_amount;
        public String title;
    }

    public static class MediaInfoBean implements Serializable {
        public String media;
    }

    public static class CommentInfoBean implements Serializable {
        public String nickname;
        public String content;
    }
}
