/*
 * Holds the reviewer, date, score, chosen stock and text, plus photo strings.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Latest comment shown on a goods detail.
 */
public class CommentBean {
    public String comment_id, face, nickname, dateline, score, stock_name, content;
    public List<String> photos;
}
