package com.dorronor.common.utils;

import com.dorronor.common.activity.Login2Activity;
import com.dorronor.mall.activity.BargainGoodsDetailsActivity;
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity;
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity;
import com.dorronor.mall.activity.WebActivity;
import com.dorronor.waimai.utils.SmallVideoUtil;
import com.dorronor.waimai.video.AGVideo;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorronor.waimai.MyApplication;
import com.dorronor.waimai.R;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.jzvd.Jzvd;

public class Utils {

    public static final String TAG = "Utils";

    /** The server's error code for a missing or expired login. */
    public static final String NOT_LOGIN = "101";

    private static long lastClickTime;

    /** Numbers from server text: null, empty or malformed text gives 0; "12.5" gives 12. */
    public static int parseInt(String s) {
        return (int) parseLong(s);
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return (long) parseDouble(s);
        }
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A colour in hex with or without '#'; empty or malformed gives transparent. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) return Color.TRANSPARENT;
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    public static void LoadStrPicture(Context context, String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void LoadUrlImage(Context context, String url, ImageView imageView) {
        LoadStrPicture(context, url, imageView);
    }

    public static void LoadCircslPicture(Context context, String url, ImageView imageView) {
        Glide.with(imageView).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /** Centre-cropped with 6dp rounded corners. */
    public static void LoadRoundPicture(Context context, String url, ImageView imageView) {
        int radius = (int) (6 * imageView.getResources().getDisplayMetrics().density);
        Glide.with(imageView).load(url).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    public static Intent getLoginIntent(Context context) {
        return new Intent(context, Login2Activity.class);
    }

    public static void goLogin(Context context) {
        if (context == null) return;
        Intent intent = getLoginIntent(context);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called with the error code of a failed reply: the not-logged-in code ends the stored login,
     * any other code leaves it.
     */
    public static void exit(Context context, String error) {
        if (NOT_LOGIN.equals(error)) {
            Api.TOKEN = null;
            Hawk.delete("user");
            Hawk.delete("user_token");
        }
    }

    public static void dialPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Asks first, with the title and the number, then dials. */
    public static void dialPhoneWithTip(Context context, String phone, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(phone)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.server_dial, (dialog, which) -> dialPhone(context, phone))
                .show();
    }

    /** The platform's customer service number. */
    public static void platformPhone(Context context, String phone) {
        dialPhoneWithTip(context, phone, context.getString(R.string.server_platform_phone));
    }

    /** Server times are seconds since 1970. */
    public static String convertDate(long seconds, String pattern) {
        return formatTime(new Date(seconds * 1000), pattern);
    }

    public static String convertDate(String seconds, String pattern) {
        return convertDate(parseLong(seconds), pattern);
    }

    public static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** True when the previous call was less than half a second ago. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** The view as it is drawn now, at its laid-out size. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Appends the stack trace to files/crash.log. */
    public static void saveCrashInfo2File(Throwable e) {
        File file = new File(MyApplication.getContext().getFilesDir(), "crash.log");
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(formatTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
            e.printStackTrace(out);
        } catch (Exception io) {
            Log.e(TAG, "saveCrashInfo2File", io);
        }
    }

    /** Plays the goods video in the banner's player; its full-screen button opens the goods page's full-screen player. */
    public static void playMainVideo(Context context, String url, Jzvd player) {
        if (player == null) return;
        if (player instanceof AGVideo) {
            SmallVideoUtil.setCurrentBigAGVideo((AGVideo) player);
            ((AGVideo) player).setJzVideoListener(new AGVideo.JzVideoListener() {
                public void onClickFullscreen(String videoUrl, long currentPosi) {
                    if (context instanceof QiangGouGoodsDetailActivity) ((QiangGouGoodsDetailActivity) context).onUserClickVideoFullScreen(videoUrl, currentPosi);
                    if (context instanceof PintuanGoodsDetailsActivity) ((PintuanGoodsDetailsActivity) context).onUserClickVideoFullScreen(videoUrl, currentPosi);
                    if (context instanceof BargainGoodsDetailsActivity) ((BargainGoodsDetailsActivity) context).onUserClickVideoFullScreen(videoUrl, currentPosi);
                }
                public void onCurrentPosiBack(long currentPosi) {}
                public void backClick() {}
                public void onBackClicked() {}
                public void onVideoPlaying() {}
                public void onVideoFinished() {}
                public void nextClick() {}
                public void selectPartsClick() {}
                public void speedClick() {}
                public void throwingScreenClick() {}
                public void onSeekProgressEvent(int eventVal) {}
                public void onClickReplay() {}
            });
        }
        player.setUp(url, "");
        player.startVideo();
    }

    /** The shop chat of an order, as a web page. */
    public static void goChatPage(Context context, String orderId) {
        Intent intent = new Intent(context, WebActivity.class)
                .putExtra("url", Api.ROUTE_URL + "waimai/ucenter/msg/chat-" + orderId + ".html");
        context.startActivity(intent);
    }
}
