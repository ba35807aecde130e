// Stand-in for ImageWatcher (com.github.iielse:ImageWatcher, not served): the full-screen pager of images, loaded through the app's Loader.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pages through the images with a plain ViewPager, so an image only shows at the size ImageView
 * fits it. There is no pinch zoom, no drag down to close, and no open or close animation, all of
 * which ImageWatcher has.
 */
public class ImageWatcher extends ViewPager {

    /** Loads the image at uri and reports to the callback (the app's Glide loader implements it). */
    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    /** Pages through uris from position; a tap on an image calls onTap. */
    ImageWatcher(Context context, Loader loader, List<Uri> uris, int position, Runnable onTap) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                ImageView image = new ImageView(context);
                image.setOnClickListener(v -> onTap.run());
                container.addView(image);
                loader.load(context, uris.get(index), new LoadCallback() {
                    @Override
                    public void onResourceReady(Drawable resource) {
                        image.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        image.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        image.setImageDrawable(errorDrawable);
                    }
                });
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        setCurrentItem(position, false);
    }
}
