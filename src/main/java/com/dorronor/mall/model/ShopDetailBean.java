/*
 * Holds one shop detail; ShareInfo repeats ShareInfoBean's fields as its own nested type, and
 * cates lists the shop's categories by id and title.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/shop/detail.
 */
public class ShopDetailBean {
    public DetailBean detail;
    public static class DetailBean {
        public String shop_id, title, logo, views, collects;
        public ShareInfo share;
        public List<CateBean> cates;
    }
    public static class ShareInfo {
        public String title, intro, photo, link, wx_app_id, wx_app_url, have_wx_app;
    }
    public static class CateBean {
        public String cate_id, title;
    }
}
