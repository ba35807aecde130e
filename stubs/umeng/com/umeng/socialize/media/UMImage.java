// Stand-in for UMeng share's UMImage (com.umeng.umsdk share, not served): a picture (bitmap or drawable resource, shared as a file) or an image link.
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage extends BaseMediaObject {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        super(null);
        this.bitmap = bitmap;
    }

    public UMImage(Context context, String imageUrl) {
        super(imageUrl);
        bitmap = null;
    }

    public UMImage(Context context, int resId) {
        super(null);
        Drawable d = ContextCompat.getDrawable(context, resId);
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 108, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 108;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
    }

    /** The picture as a shareable content URI (a PNG in the cache, through the app's FileProvider); null for a link. */
    Uri toUri(Context context) {
        if (bitmap == null) return null;
        File file = new File(context.getCacheDir(), "share_" + System.identityHashCode(bitmap) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    static void attach(Intent intent, Uri image) {
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Override
    public void fill(Context context, Intent intent) {
        Uri image = toUri(context);
        if (image != null) attach(intent, image);
        else super.fill(context, intent);
    }
}
