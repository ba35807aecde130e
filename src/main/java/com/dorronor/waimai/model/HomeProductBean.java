/*
 * A flat Gson model in which every price, count and type stays a string, so comparisons need the
 * exact server text.
 */
package com.dorronor.waimai.model;

/**
 * A mall product in the home lists; huodong_type and true_type tell normal, rush-buy, bargain
 * and group-buy goods apart.
 */
public class HomeProductBean {
    public String product_id, photo, title, price, huodong_price, max_price, views, commission;
    public String is_new, huodong_type, true_type;
}
