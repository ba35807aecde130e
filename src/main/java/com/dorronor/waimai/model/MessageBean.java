/*
 * One class serves both message lists, and the fields the other kind lacks stay null after Gson
 * parsing. Being Serializable lets a message be passed on whole.
 */
package com.dorronor.waimai.model;

import java.io.Serializable;

/**
 * One system message (title, content, is_read "1" = read, dateline in Unix seconds) or one shop
 * chat summary (shop_title, shop_logo, content_format, dateline_label, order_id).
 */
public class MessageBean implements Serializable {
    public String message_id, title, content, is_read, dateline;
    public String order_id, shop_title, shop_logo, content_format, dateline_label;
}
