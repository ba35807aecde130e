/*
 * Typed envelope for one product; error is text, unlike BaseResponse's int.
 */
package com.dorronor.common.model;

/**
 * Answer of the product detail call: data.detail.
 */
public class Response_WaiMai_ShopDetail {
    public String error;
    public String message;
    public Data_WaiMai_ShopDetail data;
}
