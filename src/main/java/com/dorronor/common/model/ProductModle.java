/*
 * Product line with every value as text, so huangou_id must be parsed, for example with
 * toIntValue, before the above-zero check. Null or unreadable text gives 0 and counts as a normal
 * item.
 */
package com.dorronor.common.model;

import java.io.Serializable;

/**
 * One product line of a takeaway order. huangou_id above 0 marks an item taken in exchange
 * (换购), which a repeat order leaves out.
 */
public class ProductModle implements Serializable {
    public String product_id;
    public String product_name;
    public String product_price;
    public String product_number;
    public String spec_id;
    public String photo;
    public String huangou_id;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getHuangou_id() {
        return huangou_id;
    }
}
