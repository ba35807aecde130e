/*
 * Holds the three values as strings; ltime must be parsed before use.
 */
package com.dorronor.mall.model;

/**
 * Rush-buy part of a goods detail: end time in seconds and the per-user limit.
 */
public class QiangInfoBean {
    public String ltime, is_limit, limit_num;
}
