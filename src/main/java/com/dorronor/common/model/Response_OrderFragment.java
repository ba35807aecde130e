/*
 * Here error is text, so success is checked against the string "0", not an int.
 */
package com.dorronor.common.model;

import java.util.ArrayList;

/**
 * Answer of client/waimai/order/index.
 */
public class Response_OrderFragment {
    public String error;
    public String message;
    public DataBean data;

    public static class DataBean {
        public ArrayList<ShopOrderModel> items;
    }
}
