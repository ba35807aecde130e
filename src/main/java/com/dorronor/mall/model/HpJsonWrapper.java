/*
 * Keeps the settings as an unparsed JsonObject, so this one type can carry any module whatever its
 * fields.
 */
package com.dorronor.mall.model;

import com.google.gson.JsonObject;

/**
 * One page module: its name and its settings.
 */
public class HpJsonWrapper {
    public String module;
    public JsonObject element;
    
    public HpJsonWrapper(String module, JsonObject element) {
        this.module = module;
        this.element = element;
    }
}
