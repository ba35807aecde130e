package com.dorronor.common.utils;

import com.dorronor.waimai.activity.WebViewActivity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a web page in the app's web screen; the title and a right-hand icon with its link go along
 * as extras "title", "right_icon" and "right_action_url".
 */
public class WebViewActivityStarter {

    private final Context context;
    private String url;
    private String title;
    private String rightIcon;
    private String rightActionUrl;

    public WebViewActivityStarter(Context context) {
        this.context = context;
    }

    public WebViewActivityStarter setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebViewActivityStarter setWebViewTitle(String title) {
        this.title = title;
        return this;
    }

    public WebViewActivityStarter setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
        return this;
    }

    public WebViewActivityStarter setRightActionUrl(String rightActionUrl) {
        this.rightActionUrl = rightActionUrl;
        return this;
    }

    public void show() {
        if (context == null || url == null) return;
        // As WebActivity.buildIntent, the page goes in "url" and the screen starts as a new task.
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("right_icon", rightIcon);
        intent.putExtra("right_action_url", rightActionUrl);
        context.startActivity(intent);
    }
}
