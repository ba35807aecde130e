/*
 * Splits the reply into detail, which holds the user's own figures, and site, which holds the
 * configured cards and function rows. Counts and money are text, so parse them, for example with
 * toIntValue, which yields 0 for null. Both cards share the CardBean shape, and waimaiModule is
 * null when the reply has no rows.
 */
package com.dorronor.common.model;

import java.util.List;

/**
 * Answer of client/member/waimai_center: the user's figures and the page's cards and rows.
 */
public class WaiMaiMineInfoBean {
    public DetailBean detail;
    public SiteBean site;

    public static class DetailBean {
        public String kefu_phone;
        public String nickname;
        public String face;
        public String money;
        public String hongbao_count;
        public String hongbao_url;
        public String coupon_count;
        public String coupon_url;
        public String collect_count;
        public String collect_url;
        public String qiandao_url;
        public String msg_new_count;
    }

    public static class SiteBean {
        public CardBean hongbaopackage;
        public CardBean peicard;
        public List<WaimaiModuleBean> waimaiModule;
    }

    public static class CardBean {
        public String title;
        public String photo;
        public String link;
    }

    /**
     * A function row; type "kefu" dials customer service, login "1" needs a signed-in user.
     */
    public static class WaimaiModuleBean {
        public String title;
        public String photo;
        public String link;
        public String type;
        public String login;
    }
}
