/*
 * All text; color may go through parseColor, which falls back to black when the text is not a
 * colour.
 */
package com.dorronor.common.model;

import java.io.Serializable;

/**
 * A coloured tag on a post ("#RRGGBB"); adv_link is where a tap goes.
 */
public class TagInfoBean implements Serializable {
    public String color;
    public String title;
    public String adv_link;
}
