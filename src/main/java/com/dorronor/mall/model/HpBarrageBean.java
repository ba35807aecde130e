/*
 * Holds the barrage module's only setting as a string.
 */
package com.dorronor.mall.model;

/**
 * Barrage module: show_face "1" shows the buyer's face.
 */
public class HpBarrageBean {
    public String show_face;
}
