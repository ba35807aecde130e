/*
 * A flat Gson model. Scores, amounts and distances stay strings, and each product line carries its
 * own text and text colour, separate from the store's.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * A store in the home lists with its rating, a user comment and a few product lines.
 */
public class HpListStoreBean {
    public String store_logo, store_name, avg_score, comments, avg_amount, cate_name, business_name;
    public String juli_label, user_face, comment, text_color, text, advlink;
    public List<Product> products;

    public static class Product {
        public String text, text_color, product_name;
    }
}
