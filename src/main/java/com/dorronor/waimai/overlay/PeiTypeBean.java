/*
 * Three strings filled by Gson; the colours stay as the server's text.
 */
package com.dorronor.waimai.overlay;

/**
 * How a shop delivers: the label and its text and border colours.
 */
public class PeiTypeBean {
    public String label, color, line_color;
}
