/*
 * Glide image target that saves a loaded bitmap to the device gallery through MediaStore, then
 * broadcasts the new picture's uri and shows a success toast.
 */
package com.dorronor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorronor.waimai.R;

public class SaveBitmapTarget extends SimpleTarget<Bitmap> {


    public static final String TAG = "SaveBitmapTarget";
    private Context context;

    public SaveBitmapTarget(Context ctx) {
        // Keeping the application context means a load that finishes late does not hold the
        // caller's context.
        context = ctx.getApplicationContext();
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        String title = "downloadImage";
        String description = "downloadImage";
        String realUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), resource, title, description); //save image to gallery
        // insertImage returns null when saving fails, and then neither the broadcast nor the toast
        // happens.
        if (!TextUtils.isEmpty(realUrl)) {
            Intent intent = new Intent("com.android.camera.NEW_PICTURE", Uri.parse(realUrl));
            context.sendBroadcast(intent);
            Toast.makeText(context, R.string.保存成功, Toast.LENGTH_SHORT).show();
            Log.e(TAG, realUrl);
        }
    }
}
