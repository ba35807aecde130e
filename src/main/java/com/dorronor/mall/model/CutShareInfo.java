/*
 * Holds what the bargain share card shows: goods photo, title and price, the sharer's face,
 * nickname and cut, and the share info. getQrBitmap passes share_info's link to createQRCode, or
 * null when share_info is missing.
 */
package com.dorronor.mall.model;

import android.graphics.Bitmap;
import com.dorronor.mall.utils.BitmapUtils;

/**
 * items of mall/huodong/cut/share: the bargain card to share.
 */
public class CutShareInfo {
    public ShareInfoBean share_info;
    public String photo, title, price;
    public UserInfoBean userinfo;
    /** QR code of the share link, drawn on each call. */
    public Bitmap getQrBitmap() {
        return BitmapUtils.createQRCode(share_info == null ? null : share_info.link, 400);
    }
    public static class UserInfoBean {
        public String face, nickname, cut_price;
    }
}
