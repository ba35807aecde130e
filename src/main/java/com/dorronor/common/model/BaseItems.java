/*
 * Generic envelope for list replies; items stays null when the reply omits it.
 */
package com.dorronor.common.model;

import java.util.List;

/**
 * A list answer: data.items.
 */
public class BaseItems<T> {
    public List<T> items;
}
