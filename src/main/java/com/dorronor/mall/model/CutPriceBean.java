/*
 * Holds only the URL returned by that request.
 */
package com.dorronor.mall.model;

/**
 * Data of mall/huodong/cut/open_huohong: the page that follows the bargain.
 */
public class CutPriceBean {
    public String url;
}
