/*
 * Holds one ItemsBean rather than a list; it nests the share_info to send and the userinfo face
 * and nickname, with prices and end_time as strings.
 */
package com.dorronor.mall.model;

/**
 * Data of mall/huodong/pintuan/pintuanInfo: the group to invite friends to.
 */
public class PintuanDetailInfoBean {
    public ItemsBean items;
    public static class ItemsBean {
        public ShareInfoBean share_info;
        public String photo, title, shop_title, price, huodong_price, max_price, share_link, status, diff, end_time;
        public UserInfoBean userinfo;
        public static class UserInfoBean {
            public String face, nickname;
        }
    }
}
