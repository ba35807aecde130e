/*
 * Wraps a page of MessageBean entries under the JSON key items.
 */
package com.dorronor.waimai.model;

import java.util.List;

public class MessageListBean {
    public List<MessageBean> items;
}
