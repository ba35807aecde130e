/*
 * Holds the bargain's ltime and number as strings.
 */
package com.dorronor.mall.model;

/**
 * Bargain part of a goods detail.
 */
public class CutInfoBean {
    public String ltime, number;
}
