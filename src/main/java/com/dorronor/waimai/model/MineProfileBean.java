/*
 * Every value, money and counts included, stays a string, so arithmetic or comparison needs
 * parsing and a null check first.
 */
package com.dorronor.waimai.model;

/**
 * The signed-in user's profile and counters, as strings; the *_url fields are the pages behind
 * each counter.
 */
public class MineProfileBean {
    public String face, nickname, mobile, money, hongbao_count, coupon_count, gold, gold_link, jifen;
    public String jifen_url, allow_tixian, hongbao_url, coupon_url, qiandao_url, msg_new_count;
}
