/*
 * Serializable with one public field; the empty default keeps the id non-null until it is set.
 */
package com.dorronor.waimai.model;

import java.io.Serializable;

/**
 * The person a cart belongs to when several people order together; the empty id is the user's
 * own cart.
 */
public class OrderingPersonBean implements Serializable {
    public String orderingPersonId = "";
}
