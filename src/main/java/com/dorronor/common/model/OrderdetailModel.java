/*
 * The outer class has no fields of its own and only namespaces ProductBean, whose getProduct hands
 * back the same list object, not a copy.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parts of a takeaway order's detail.
 */
public class OrderdetailModel implements Serializable {

    /**
     * One group of ordered products (one per orderer when several people order together).
     */
    public static class ProductBean implements Serializable {
        public ArrayList<ProductModle> product;

        public ArrayList<ProductModle> getProduct() {
            return product;
        }
    }
}
