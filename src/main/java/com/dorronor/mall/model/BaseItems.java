/*
 * Generic, so one class serves every list response.
 */
package com.dorronor.mall.model;

import java.util.List;

/**
 * Response data that wraps a list under "items".
 */
public class BaseItems<T> {
    public List<T> items;
}
