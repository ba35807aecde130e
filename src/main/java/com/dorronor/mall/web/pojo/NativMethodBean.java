/*
 * params stays a raw JsonElement, so it can hold any JSON shape.
 */
package com.dorronor.mall.web.pojo;

import com.google.gson.JsonElement;

/**
 * A call from the page: the native function to run and its parameters.
 */
public class NativMethodBean {
    public String function_name;
    public JsonElement params;
}
