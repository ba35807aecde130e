// Stand-in for UMeng share's UMMin (com.umeng.umsdk share, not served): a WeChat mini program share; its web link is the fallback page.
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void fill(Context context, Intent intent) {
        // Only plain text with two extras is sent here; the library shares a mini program card
        // through WeChat.
        super.fill(context, intent);
        intent.putExtra("mini_program_user_name", userName);
        intent.putExtra("mini_program_path", path);
    }
}
