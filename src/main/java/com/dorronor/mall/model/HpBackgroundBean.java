/*
 * Two strings a page reads to paint its background.
 */
package com.dorronor.mall.model;

/**
 * Page background: colour without "#" and picture.
 */
public class HpBackgroundBean {
    public String background_color, background;
}
