/*
 * Gson reads the answer's data.items. Each reminder is Serializable, so it can be passed on its
 * own, and its weekdays arrive as a list of strings.
 */
package com.dorronor.waimai.model;

import java.io.Serializable;
import java.util.List;

/**
 * Meal reminders: a time "HH:mm", the weekdays (0 = Sunday) and status "1" = on.
 */
public class RemindListBean {
    public DataBean data;

    public static class DataBean {
        public List<RemindBean> items;

        public static class RemindBean implements Serializable {
            public String remind_id, remind_time, status;
            public List<String> remind_week;
        }
    }
}
