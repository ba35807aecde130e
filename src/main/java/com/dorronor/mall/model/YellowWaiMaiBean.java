/*
 * Holds only mj_title from the takeaway object.
 */
package com.dorronor.mall.model;

/**
 * The takeaway part of mall/shop/yellow.
 */
public class YellowWaiMaiBean {
    public String mj_title;
}
