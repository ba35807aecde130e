// Stand-in for JiGuang JVerification's JVerifyUIConfig (cn.jiguang.sdk:jverification, not served): the look of the one-tap login dialog.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class JVerifyUIConfig {
    // Sizes and offsets in dp, text sizes in sp, as the callers give them.
    int dialogWidth = 300, dialogHeight = 300, dialogOffsetX, dialogOffsetY;
    boolean dialogBottom, logoHidden, privacyState, privacyCheckboxHidden, privacyTextCenterGravity;
    int numFieldOffsetY = 100, numberColor = 0xff000000, numberSize = 18, sloganOffsetY = 130, sloganTextColor = 0xff999999;
    int logBtnOffsetY = 160, logBtnWidth = 250, logBtnHeight = 40, privacyOffsetY = 15, privacyTextSize = 10;
    int privacyBaseColor = 0xff999999, privacyLinkColor = 0xff3f8fff;
    String checkedImgPath, uncheckedImgPath, logBtnImgPath, logBtnText = "本机号码一键登录";
    String[] privacyText = {"登录即同意《", "", "", "》"};
    final List<View> customViews = new ArrayList<>();
    final List<Boolean> customViewFinish = new ArrayList<>();
    final List<JVerifyUIClickCallback> customViewCallbacks = new ArrayList<>();

    public static class Builder {
        private final JVerifyUIConfig c = new JVerifyUIConfig();

        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) {
            c.dialogWidth = width;
            c.dialogHeight = height;
            c.dialogOffsetX = offsetX;
            c.dialogOffsetY = offsetY;
            c.dialogBottom = isBottom;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            c.logoHidden = hidden;
            return this;
        }

        public Builder setNumFieldOffsetY(int y) {
            c.numFieldOffsetY = y;
            return this;
        }

        public Builder setNumberColor(int color) {
            c.numberColor = color;
            return this;
        }

        public Builder setNumberSize(Number size) {
            c.numberSize = size.intValue();
            return this;
        }

        public Builder setSloganOffsetY(int y) {
            c.sloganOffsetY = y;
            return this;
        }

        public Builder setSloganTextColor(int color) {
            c.sloganTextColor = color;
            return this;
        }

        public Builder setLogBtnOffsetY(int y) {
            c.logBtnOffsetY = y;
            return this;
        }

        public Builder setPrivacyOffsetY(int y) {
            c.privacyOffsetY = y;
            return this;
        }

        public Builder setCheckedImgPath(String drawableName) {
            c.checkedImgPath = drawableName;
            return this;
        }

        public Builder setUncheckedImgPath(String drawableName) {
            c.uncheckedImgPath = drawableName;
            return this;
        }

        public Builder setLogBtnImgPath(String drawableName) {
            c.logBtnImgPath = drawableName;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            c.privacyState = checked;
            return this;
        }

        public Builder setLogBtnText(String text) {
            c.logBtnText = text;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            c.logBtnHeight = height;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            c.logBtnWidth = width;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            c.privacyBaseColor = baseColor;
            c.privacyLinkColor = linkColor;
            return this;
        }

        /** The privacy line: before, between the terms, and after; the operator's terms go inside. */
        public Builder setPrivacyText(String begin, String sep1, String sep2, String end) {
            c.privacyText = new String[]{begin, sep1, sep2, end};
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean hidden) {
            c.privacyCheckboxHidden = hidden;
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean center) {
            c.privacyTextCenterGravity = center;
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            c.privacyTextSize = size;
            return this;
        }

        /** Adds a view (placed by its RelativeLayout params); a tap on it closes the dialog when finish is true. */
        public Builder addCustomView(View view, boolean finish, JVerifyUIClickCallback callback) {
            c.customViews.add(view);
            c.customViewFinish.add(finish);
            c.customViewCallbacks.add(callback);
            return this;
        }

        public JVerifyUIConfig build() {
            return c;
        }
    }
}
