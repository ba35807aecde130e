// Replaces OkGo's com.lzy.okgo.callback.BitmapCallback: decodes the answer body into a Bitmap.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes at full size, without the library's max width and height scaling.
 */
public abstract class BitmapCallback implements Callback<Bitmap> {
    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        byte[] bytes = response.body().bytes();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
