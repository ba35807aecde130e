/*
 * Two-level category tree: the first level has only a title and its child list, while each child
 * carries cate_id and parent_id.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A first-level life category and its sub-categories.
 */
public class HpCateInfoBean implements Serializable {
    public String title;
    public List<HpSubCateInfoBean> child;

    public static class HpSubCateInfoBean implements Serializable {
        public String title;
        public String cate_id;
        public String parent_id;
    }
}
