/*
 * Plugs Glide into the photo picker's ImageEngine, handed out as one lazily created shared
 * instance because the constructor is private. Plain loads go from the URL straight into the given
 * ImageView, while folder and grid thumbnails are center-cropped. The preview load decodes to a
 * Bitmap and wraps the request in the callback's show and hide loading calls. It then picks its
 * target by whether longImageView is visible at the moment of the call.
 */
package com.dorronor.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Loads the photo picker's pictures with Glide.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Null until the first createGlideEngine call; nothing in this class resets it afterwards.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The first call creates the instance, and each later call returns that same object.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /**
     * No options are set, so Glide chooses its transformation from the ImageView's scale type.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The preview of a web picture: a long one goes into longImageView, which the picker shows in
     * place of imageView; the callback shows the loading dialog until the picture is in or failed.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // Shown before the request starts; both listener branches below hide it again, so the
        // dialog closes on success and on failure alike.
        callback.onShowLoading();
        // asBitmap makes the result a Bitmap, which the long-image branch needs for
        // ImageSource.cachedBitmap.
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                callback.onHideLoading();
                // Returning false lets Glide go on to the target's own failure handling instead of
                // treating the event as consumed.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                callback.onHideLoading();
                // False so the target still receives the bitmap; true would keep it from being set
                // on the view.
                return false;
            }
        });
        // Visibility is read once, when the request is built: an ordinary picture goes into
        // imageView, and the custom target below is never created.
        if (longImageView.getVisibility() != View.VISIBLE) {
            request.into(imageView);
            return;
        }
        // SubsamplingScaleImageView is not an ImageView, so a custom target has to hand it the
        // bitmap through setImage.
        request.into(new CustomViewTarget<SubsamplingScaleImageView, Bitmap>(longImageView) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                view.setImage(ImageSource.cachedBitmap(resource));
            }

            // Nothing is shown on failure here; the listener has already hidden the loading
            // dialog.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // Glide may reuse the bitmap once the target is cleared, so the view drops it
                // rather than keep drawing it.
                view.recycle();
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // centerCropTransform fills the whole ImageView and crops the overflow, whatever the
        // view's scale type.
        Glide.with(context).load(url).apply(RequestOptions.centerCropTransform()).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // The same center-crop load as the folder cover.
        Glide.with(context).load(url).apply(RequestOptions.centerCropTransform()).into(imageView);
    }
}
