/*
 * The list sits under hongBao, so readers go through data.hongBao.items, and Gson needs the JSON
 * key spelled exactly hongBao. amount, min_amount and ltime are text and need parsing.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of client/waimai/index/getTjHongbao: the red packets recommended to the user.
 */
public class HongbaoData implements Serializable {
    public HongBao hongBao;

    public static class HongBao implements Serializable {
        public String title;
        public List<ItemsBean> items;
    }

    public static class ItemsBean implements Serializable {
        public String hongbao_id;
        public String title;
        public String amount;
        public String min_amount;
        public String ltime;
    }
}
