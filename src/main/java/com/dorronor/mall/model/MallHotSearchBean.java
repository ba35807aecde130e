/*
 * The hot words arrive as a bare list of strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Data of mall/product/hotSearch.
 */
public class MallHotSearchBean {
    public List<String> items;
}
