// Stand-in for ImageWatcher's ImageWatcherHelper (com.github.iielse:ImageWatcher, not served): shows images full screen over the activity; back or a tap closes them.
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.ImageView;

import java.util.List;

public class ImageWatcherHelper {
    private final Activity activity;
    private final ImageWatcher.Loader loader;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    public void show(List<Uri> uris, int position) {
        if (uris.isEmpty()) return;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new ImageWatcher(activity, loader, uris, Math.max(0, Math.min(position, uris.size() - 1)), dialog::dismiss));
        dialog.show();
    }

    /** Opens at the slot of the tapped image. */
    public void show(ImageView tapped, SparseArray<ImageView> slots, List<Uri> uris) {
        // Only the tapped view's slot key is used. The pager opens full screen at once instead of
        // growing out of the thumbnail's bounds, as ImageWatcherHelper does.
        int index = slots.indexOfValue(tapped);
        show(uris, index < 0 ? 0 : slots.keyAt(index));
    }
}
