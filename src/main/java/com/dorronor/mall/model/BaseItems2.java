/*
 * Generic twin of BaseItems for responses whose items is one object.
 */
package com.dorronor.mall.model;

/**
 * Response data that wraps a single object under "items".
 */
public class BaseItems2<T> {
    public T items;
}
