// Stand-in for JiGuang JVerification (cn.jiguang.sdk:jverification, not served): one-tap login for the device's number.
// The number is the system property device.phone (default 13800000000); loginAuth answers code 6000 with the token
// "jv-" + that number, which the server stand-in maps back to the number.
package cn.jiguang.verifysdk.api;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.waimai.R;

public class JVerificationInterface {
    private static final String OPERATOR = "CM";
    private static boolean initSuccess;
    private static JVerifyUIConfig portrait = new JVerifyUIConfig.Builder().build(), landscape = portrait;

    public static void init(Context context) {
        // Init succeeds at once here with no network call, unlike JVerification, whose init
        // finishes later and only then makes isInitSuccess true.
        initSuccess = true;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    private static String phone() {
        return System.getProperty("device.phone", "13800000000");
    }

    /** One-tap login works when the device has a number. */
    public static boolean checkVerifyEnable(Context context) {
        // Checks only the property, so this is true on any network unless device.phone is set
        // empty. JVerification checks the device's mobile network and SIM.
        return !phone().isEmpty();
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        // The timeout is ignored and the answer comes at once on the calling thread. JVerification
        // fetches the number from the operator within that timeout.
        if (initSuccess && checkVerifyEnable(context)) listener.onResult(7000, "预取号成功");
        else listener.onResult(7001, "预取号失败");
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portraitConfig, JVerifyUIConfig landscapeConfig) {
        portrait = portraitConfig;
        landscape = landscapeConfig;
    }

    /** Shows the login dialog with the masked number: its button answers 6000 and the token, closing it answers 6002. */
    public static void loginAuth(Context context, VerifyListener listener) {
        if (!initSuccess || !checkVerifyEnable(context)) {
            listener.onResult(6001, "获取token失败", OPERATOR);
            return;
        }
        JVerifyUIConfig c = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? landscape : portrait;
        // A Dialog in the calling context serves as the login page, which JVerification opens as
        // an activity of its own.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(0xffffffff);

        if (!c.logoHidden) {
            ImageView logo = new ImageView(context);
            logo.setImageResource(context.getApplicationInfo().icon);
            root.addView(logo, below(context, 20, -2, -2));
        }
        String number = phone();
        TextView num = text(context, number.length() > 7 ? number.substring(0, 3) + "****" + number.substring(7) : number, c.numberColor, c.numberSize);
        root.addView(num, below(context, c.numFieldOffsetY, -2, -2));
        root.addView(text(context, context.getString(R.string.libs2_jv_slogan), c.sloganTextColor, 12), below(context, c.sloganOffsetY, -2, -2));

        TextView button = text(context, c.logBtnText, 0xffffffff, 16);
        button.setGravity(Gravity.CENTER);
        int bg = drawable(context, c.logBtnImgPath);
        if (bg != 0) button.setBackgroundResource(bg);
        else button.setBackgroundColor(0xff3f8fff);
        root.addView(button, below(context, c.logBtnOffsetY, dp(context, c.logBtnWidth), dp(context, c.logBtnHeight)));

        LinearLayout privacy = new LinearLayout(context);
        privacy.setGravity(Gravity.CENTER_VERTICAL | (c.privacyTextCenterGravity ? Gravity.CENTER_HORIZONTAL : Gravity.START));
        CheckBox box = new CheckBox(context);
        box.setChecked(c.privacyState);
        int on = drawable(context, c.checkedImgPath), off = drawable(context, c.uncheckedImgPath);
        if (on != 0 && off != 0) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_checked}, context.getDrawable(on));
            states.addState(new int[0], context.getDrawable(off));
            box.setButtonDrawable(states);
        }
        if (!c.privacyCheckboxHidden) privacy.addView(box);
        // privacyText[1] and [2] are never used: only the app's one terms string goes between
        // begin and end. JVerification places the operator's terms and the app's privacy items
        // between those separators.
        SpannableStringBuilder terms = new SpannableStringBuilder(c.privacyText[0]);
        int start = terms.length();
        terms.append(context.getString(R.string.libs2_jv_terms));
        terms.setSpan(new ForegroundColorSpan(c.privacyLinkColor), start, terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.append(c.privacyText[3]);
        TextView privacyText = text(context, "", c.privacyBaseColor, c.privacyTextSize);
        privacyText.setText(terms);
        privacy.addView(privacyText);
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(-1, -2);
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        privacyParams.bottomMargin = dp(context, c.privacyOffsetY);
        root.addView(privacy, privacyParams);

        for (int i = 0; i < c.customViews.size(); i++) {
            View view = c.customViews.get(i);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            root.addView(view);
            boolean finish = c.customViewFinish.get(i);
            JVerifyUIClickCallback callback = c.customViewCallbacks.get(i);
            if (finish || callback != null) view.setOnClickListener(v -> {
                if (callback != null) callback.onClicked(context, v);
                if (finish) dialog.cancel();
            });
        }

        button.setOnClickListener(v -> {
            // The privacy box must be ticked when it is shown; a hidden box counts as agreed.
            if (!c.privacyCheckboxHidden && !box.isChecked()) {
                Toast.makeText(context, R.string.libs2_jv_check_privacy, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.setOnCancelListener(null);
            dialog.dismiss();
            listener.onResult(6000, "jv-" + phone(), OPERATOR);
        });
        dialog.setOnCancelListener(d -> listener.onResult(6002, "用户取消获取token", OPERATOR));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = dp(context, c.dialogWidth);
        attrs.height = dp(context, c.dialogHeight);
        attrs.gravity = c.dialogBottom ? Gravity.BOTTOM : Gravity.CENTER;
        attrs.x = dp(context, c.dialogOffsetX);
        attrs.y = dp(context, c.dialogOffsetY);
        window.setAttributes(attrs);
        dialog.show();
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int drawable(Context context, String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static TextView text(Context context, String s, int color, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    /** Centred horizontally, topDp below the dialog's top. */
    private static RelativeLayout.LayoutParams below(Context context, int topDp, int width, int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = dp(context, topDp);
        return lp;
    }
}
