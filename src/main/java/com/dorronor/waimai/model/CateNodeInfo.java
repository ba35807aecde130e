/*
 * Serializable, as Goods is, so a node and its copyData can be written out as one object graph.
 */
package com.dorronor.waimai.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sub-category of a market shop with its goods; currentSortType picks the order sortData gives
 * (0 = as delivered).
 */
public class CateNodeInfo implements Serializable {
    public String cate_id, parent_id, title, shop_id;
    public int currentSortType;
    public ArrayList<Goods> copyData = new ArrayList<>();
}
