/*
 * Describes how a page's title bar, status bar and back button should look, with colors stored as
 * hex strings and flags as "1"/"0" strings. defaultInstance supplies a visible bar with preset
 * colors. getTitleBarBackgroundColor turns the stored fields into an ARGB int, and hiding the bar
 * takes precedence over any color.
 */
package com.dorronor.mall.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.dorronor.common.utils.CommonUtilsKt;

public class NavigationInfoBean {

    private String text;
    //标题文字颜色
    private String textColor;
    //标题栏背景色
    private String backgroundColor;
    //导航是否隐藏  1是  0否
    private String is_hiden_nav;
    //是否有标题文字  1无    0有
    private String is_have_title;
    //状态栏字体颜色0白色 1黑色
    private String status_is_black;
    //返回按钮颜色0白色 1黑色
    private String backBtn_color_is_black;


    public static NavigationInfoBean defaultInstance() {
        NavigationInfoBean bean = new NavigationInfoBean();
        // A null text means no title string is supplied; the colors below are written without a
        // leading '#'.
        bean.text = null;
        //标题文字颜色
        bean.textColor = "333333";
        //标题栏背景色
        bean.backgroundColor = "FFFFFF";
        //状态栏字体颜色0白色 1黑色
        bean.status_is_black = "1";
        //返回按钮颜色0白色 1黑色
        bean.backBtn_color_is_black = "1";
        //导航是否隐藏  1是  0否
        bean.is_hiden_nav = "0";
        //是否有标题文字  1无    0有
        bean.is_have_title = "0";
        return bean;
    }

    /**
     * 获取标题栏背景色
     */
    public int getTitleBarBackgroundColor() {
        // Hiding wins over any color: with is_hiden_nav "1" and backgroundColor "FF0000", the
        // result is still Color.TRANSPARENT, which is 0.
        if ("1".equals(is_hiden_nav)) {
            return Color.TRANSPARENT;
        }
        // Null or empty falls back to opaque white, 0xFFFFFFFF, the same value passed as the
        // fallback to parseColor below.
        if (TextUtils.isEmpty(backgroundColor)) {
            return 0xFFFFFFFF;
        }
        // Passes "#" and white to the shared helper; the stored default "FFFFFF" is given without
        // that prefix.
        return CommonUtilsKt.parseColor(backgroundColor, "#", 0xFFFFFFFF);
    }

    public String getIs_hiden_nav() {
        return is_hiden_nav;
    }

    public void setIs_hiden_nav(String is_hiden_nav) {
        this.is_hiden_nav = is_hiden_nav;
    }

    public String getIs_have_title() {
        return is_have_title;
    }

    public void setIs_have_title(String is_have_title) {
        this.is_have_title = is_have_title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getStatus_is_black() {
        return status_is_black;
    }

    public void setStatus_is_black(String status_is_black) {
        this.status_is_black = status_is_black;
    }

    public String getBackBtn_color_is_black() {
        return backBtn_color_is_black;
    }

    public void setBackBtn_color_is_black(String backBtn_color_is_black) {
        this.backBtn_color_is_black = backBtn_color_is_black;
    }


}
