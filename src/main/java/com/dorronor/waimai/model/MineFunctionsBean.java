package com.dorronor.waimai.model;

/**
 * The takeaway centre's links; only the errand-order link is read.
 */
public class MineFunctionsBean {
    private String paotui_order_link;

    public String getPaotui_order_link() {
        return paotui_order_link;
    }
}
