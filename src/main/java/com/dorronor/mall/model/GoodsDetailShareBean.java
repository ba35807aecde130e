/*
 * Holds the goods share card under items: photo, titles, activity type, price fields, the sharer
 * and the share info. getQrBitmap passes null to createQRCode when share_info is missing and its
 * link otherwise, and a fresh bitmap is made on every call.
 */
package com.dorronor.mall.model;

import android.graphics.Bitmap;
import com.dorronor.mall.utils.BitmapUtils;

/**
 * Data of mall/product/share: the goods card to share.
 */
public class GoodsDetailShareBean {
    public ItemsBean items;
    public static class ItemsBean {
        public ShareInfoBean share_info;
        public String photo, title, shop_title, huodong_type, price, huodong_price, min_price, max_price;
        public UserInfoBean userinfo;
        /** QR code of the share link, drawn on each call. */
        public Bitmap getQrBitmap() {
            return BitmapUtils.createQRCode(share_info == null ? null : share_info.link, 400);
        }
    }
    public static class UserInfoBean {
        public String face, nickname;
    }
}
