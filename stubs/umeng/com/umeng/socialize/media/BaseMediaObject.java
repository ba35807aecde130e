// Stand-in for UMeng share's media base (com.umeng.umsdk share, not served): what a share carries, written into the ACTION_SEND intent.
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaObject {
    protected final String url;
    private String title;
    private String description;
    private UMImage thumb;

    protected BaseMediaObject(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** Text: title, description and link, one a line; with the thumbnail attached when it is a picture. */
    public void fill(Context context, Intent intent) {
        List<String> lines = new ArrayList<>();
        for (String s : new String[]{title, description, url}) if (!TextUtils.isEmpty(s)) lines.add(s);
        intent.setType("text/plain");
        if (title != null) intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        Uri image = thumb == null ? null : thumb.toUri(context);
        if (image != null) UMImage.attach(intent, image);
    }
}
