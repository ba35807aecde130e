/*
 * Holds a category id and title, both as strings.
 */
package com.dorronor.mall.model;

/**
 * A mall category.
 */
public class CateInfoBean {
    public String cate_id, title;
}
