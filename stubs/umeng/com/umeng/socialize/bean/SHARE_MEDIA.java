// Stand-in for UMeng share's SHARE_MEDIA (com.umeng.umsdk share, not served): the share targets, with the app a share is handed to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four platforms, far fewer than the library's enum.
     */
    WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm"), QQ("com.tencent.mobileqq"), QZONE("com.tencent.mobileqq");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
