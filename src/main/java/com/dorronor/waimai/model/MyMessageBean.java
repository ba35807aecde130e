/*
 * Order and other messages come as a group holding a list, while notices carry a single Msg, so
 * the two group types are not interchangeable. The counts stay strings.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * Unread counts and the latest message of each category: order, other and notice.
 */
public class MyMessageBean {
    public MsgGroup order_msg, other_msg;
    public NoticeGroup notice_msg;

    public static class Msg {
        public String title, content, dateline;
    }

    public static class MsgGroup {
        public String read_count;
        public List<Msg> msg;
    }

    public static class NoticeGroup {
        public String read_count;
        public Msg msg;
    }
}
