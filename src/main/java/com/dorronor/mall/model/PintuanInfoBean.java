/*
 * Holds the group size and each open group's fields as strings, with face as a list of strings per
 * group.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Group-buy part of a goods detail: group size and the open groups.
 */
public class PintuanInfoBean {
    public String number;
    public List<PintuanGroupInfo> groups;
    public static class PintuanGroupInfo {
        public String group_id, commander_name, number, count, end_time;
        public List<String> face;
    }
}
