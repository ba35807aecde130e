/*
 * Gathers the life block's text settings together with its first page of LifeInfoBean rows.
 */
package com.dorronor.common.model;

import java.util.List;

/**
 * The home "life" block: which posts (lifefrom), how comments show (comment, e.g. "last_two"),
 * its title and first page.
 */
public class LifeComponent {
    public String lifefrom;
    public String comment;
    public String life_title;
    public List<LifeInfoBean> items;
}
