/*
 * Gson fills these public string fields by name, one object per news entry.
 */
package com.dorronor.waimai.model;

/**
 * A news item in the home lists.
 */
public class HpNewsInfoBean {
    public String title, from, comments, dateline_label, type, advlink;
}
