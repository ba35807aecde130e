/*
 * Holds one record of account, counter, link and menu data as plain mutable state, with no logic
 * beyond storing and returning values. Every scalar field is a String, so numbers, amounts and
 * flags arrive and leave as text, and any parsing is up to the caller. The nested FunctionInfo
 * type describes a single menu entry, and the two module lists arrange such entries either in
 * groups or in one flat run. Nothing is validated and no field has an initializer, so a new
 * instance reads null everywhere until its setters are called.
 */
package com.dorronor.common.model;

import java.util.List;

/**
 * Accessor names keep the underscore form of each field, e.g. field wx_openid pairs with
 * getWx_openid and setWx_openid, so any code that maps properties by accessor name sees the same
 * spelling as the field.
 */
public class MineInfoBean {
    private String uid;
    private String mobile;
    private String nickname;
    private String sex;
    /**
     * Kept as text rather than a numeric type, so an amount such as "12.50" stays exactly as given
     * and no rounding happens here; arithmetic needs an explicit parse by the caller.
     */
    private String money;
    private String jifen;
    private String face;
    private String wx_openid;
    private String wx_unionid;
    private String loginip;
    private String lastlogin;
    /**
     * This and the following count fields are Strings too; an unset count is null, not "0", so
     * callers must handle both before parsing.
     */
    private String all_orders;
    private String hongbao_count;
    private String msg_new_count;
    private String order_comment_count;
    private String no_comment_count;
    private String go_pay_count;
    private String cancle_pay_count;
    private String tuan_ticket_count;
    /**
     * URL fields are stored verbatim, with no format check.
     */
    private String jifen_url;
    private String hongbao_url;
    private String paotui_hongbao_url;
    private String coupon_url;
    private String collect_url;
    private String kefu_phone;
    /**
     * Flag-like values such as this one and have_peicard are Strings, so their accepted spellings
     * are decided by whoever sets them.
     */
    private String allow_tixian;
    private String coupon_count;
    private String have_peicard;
    /**
     * Two levels of nesting: the outer list holds groups and each inner list holds the
     * FunctionInfo entries of one group, e.g. [[a, b], [c]] is two groups with two entries and one
     * entry.
     */
    private List<List<FunctionInfo>> orderModule;
    /**
     * A single flat list of entries, unlike the grouped orderModule.
     */
    private List<FunctionInfo> customModule;

    /**
     * Returns the stored list itself, not a copy, so changes made through the result are seen by
     * this object and by anyone else holding that list.
     */
    public List<List<FunctionInfo>> getOrderModule() {
        return orderModule;
    }

    /**
     * Stores the given reference without copying; later changes the caller makes to that list show
     * up here, and passing null clears the field.
     */
    public void setOrderModule(List<List<FunctionInfo>> orderModule) {
        this.orderModule = orderModule;
    }

    public List<FunctionInfo> getCustomModule() {
        return customModule;
    }

    public void setCustomModule(List<FunctionInfo> customModule) {
        this.customModule = customModule;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }

    public String getWx_unionid() {
        return wx_unionid;
    }

    public void setWx_unionid(String wx_unionid) {
        this.wx_unionid = wx_unionid;
    }

    public String getLoginip() {
        return loginip;
    }

    public void setLoginip(String loginip) {
        this.loginip = loginip;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public String getAll_orders() {
        return all_orders;
    }

    public void setAll_orders(String all_orders) {
        this.all_orders = all_orders;
    }

    public String getHongbao_count() {
        return hongbao_count;
    }

    public void setHongbao_count(String hongbao_count) {
        this.hongbao_count = hongbao_count;
    }

    public String getMsg_new_count() {
        return msg_new_count;
    }

    public void setMsg_new_count(String msg_new_count) {
        this.msg_new_count = msg_new_count;
    }

    public String getOrder_comment_count() {
        return order_comment_count;
    }

    public void setOrder_comment_count(String order_comment_count) {
        this.order_comment_count = order_comment_count;
    }

    public String getNo_comment_count() {
        return no_comment_count;
    }

    public void setNo_comment_count(String no_comment_count) {
        this.no_comment_count = no_comment_count;
    }

    public String getGo_pay_count() {
        return go_pay_count;
    }

    public void setGo_pay_count(String go_pay_count) {
        this.go_pay_count = go_pay_count;
    }

    public String getTuan_ticket_count() {
        return tuan_ticket_count;
    }

    public void setTuan_ticket_count(String tuan_ticket_count) {
        this.tuan_ticket_count = tuan_ticket_count;
    }

    public String getCancle_pay_count() {
        return cancle_pay_count;
    }

    public void setCancle_pay_count(String cancle_pay_count) {
        this.cancle_pay_count = cancle_pay_count;
    }

    public String getJifen_url() {
        return jifen_url;
    }

    public void setJifen_url(String jifen_url) {
        this.jifen_url = jifen_url;
    }

    public String getHongbao_url() {
        return hongbao_url;
    }

    public void setHongbao_url(String hongbao_url) {
        this.hongbao_url = hongbao_url;
    }

    public String getPaotui_hongbao_url() {
        return paotui_hongbao_url;
    }

    public void setPaotui_hongbao_url(String paotui_hongbao_url) {
        this.paotui_hongbao_url = paotui_hongbao_url;
    }

    public String getCoupon_url() {
        return coupon_url;
    }

    public void setCoupon_url(String coupon_url) {
        this.coupon_url = coupon_url;
    }

    public String getCollect_url() {
        return collect_url;
    }

    public void setCollect_url(String collect_url) {
        this.collect_url = collect_url;
    }

    public String getKefu_phone() {
        return kefu_phone;
    }

    public void setKefu_phone(String kefu_phone) {
        this.kefu_phone = kefu_phone;
    }

    public String getAllow_tixian() {
        return allow_tixian;
    }

    public void setAllow_tixian(String allow_tixian) {
        this.allow_tixian = allow_tixian;
    }

    public String getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(String coupon_count) {
        this.coupon_count = coupon_count;
    }

    public String getHave_peicard() {
        return have_peicard;
    }

    public void setHave_peicard(String have_peicard) {
        this.have_peicard = have_peicard;
    }

    /**
     * Static nested, so an instance needs no enclosing MineInfoBean and can be built and filled on
     * its own.
     */
    public static class FunctionInfo {
        private String title;
        private String intro;
        private String link;
        private String photo;
        private String type;
        /**
         * Held as a String like the other fields; the values it may take are not checked here.
         */
        private String login;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLogin() {
            return login;
        }

        /**
         * As with every setter in this class, the new value replaces the old one with no check,
         * and null is accepted.
         */
        public void setLogin(String login) {
            this.login = login;
        }
    }
}
