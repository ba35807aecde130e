// Stand-in for UMeng share's UMShareAPI (com.umeng.umsdk share, not served): WeChat auth answers a test identity read from
// system properties wechat.openid, wechat.unionid, wechat.name, wechat.avatar (defaults below).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.remove(platform);
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
    }

    /** Authorizes the platform and answers the user's profile. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // The listener is called back synchronously inside this call and no platform app opens,
        // whereas the library calls back after the user returns from the platform.
        listener.onStart(platform);
        authorized.add(platform);
        Map<String, String> data = new HashMap<>();
        data.put("openid", System.getProperty("wechat.openid", "o_test_openid_0001"));
        data.put("unionid", System.getProperty("wechat.unionid", "u_test_unionid_0001"));
        data.put("name", System.getProperty("wechat.name", "微信测试用户"));
        data.put("profile_image_url", System.getProperty("wechat.avatar", ""));
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }
}
