/*
 * Read-only after Gson parsing, because the fields are private with getters only. The tip amounts
 * stay strings in the server's order, and are null when the answer lacks them.
 */
package com.dorronor.waimai.model;

import java.util.ArrayList;

/**
 * The app's settings (client/app/info) read outside the mine pages: the errand-order link, friend
 * pay offered ("1") and the errand tip amounts.
 */
public class MineFunctionsBean {
    private String paotui_order_link;
    private String wx_friend;
    private ArrayList<String> paotui_xiaofei;

    public String getPaotui_order_link() {
        return paotui_order_link;
    }

    public String getWx_friend() {
        return wx_friend;
    }

    public ArrayList<String> getPaotui_xiaofei() {
        return paotui_xiaofei;
    }
}
