/*
 * Tab label text paired with its category id, both kept as strings.
 */
package com.dorronor.common.model;

/**
 * A news category tab.
 */
public class CateInfoBean {
    public String title;
    public String cate_id;
}
