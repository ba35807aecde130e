/*
 * Cate nests itself through children, so the depth follows the JSON; a leaf without children keeps
 * null.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * The takeaway shop categories, each with its sub-categories.
 */
public class HomeCategory {
    public List<Cate> items;

    public static class Cate {
        public String cate_id, title;
        public List<Cate> children;
    }
}
