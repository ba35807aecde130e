/*
 * Uses imgUrl and desc, not the photo and intro of ShareInfoBean.
 */
package com.dorronor.mall.web.pojo;

/**
 * What a page asks to share.
 */
public class WebShareInfoBean {
    public String imgUrl, title, desc, link;
}
