/*
 * Holds the share card's shop details and share_info; the QR picture is not stored but built from
 * share_info.link.
 */
package com.dorronor.mall.model;

import android.graphics.Bitmap;
import com.dorronor.mall.utils.BitmapUtils;
import java.util.List;

/**
 * Data of the shop share card.
 */
public class YpShareInfoBean {
    public ShareInfoBean share_info;
    public String banner, qrcode, shop_logo, shop_title, shop_yy_time, shop_addr;
    public List<String> shop_tags;
    public UserInfoBean userinfo;
    /** QR code of the share link, drawn on each call. */
    public Bitmap getQrBitmap() {
        // A missing share_info passes null, so createQRCode returns null instead of throwing.
        return BitmapUtils.createQRCode(share_info == null ? null : share_info.link, 400);
    }
    public static class UserInfoBean {
        public String face, nickname;
    }
}
