/*
 * Holds one helper's photo, nickname and amount cut, all as strings.
 */
package com.dorronor.mall.model;

/**
 * One friend who cut the price.
 */
public class BargainUserInfoBean {
    public String photo, nickname, cut_price;
}
