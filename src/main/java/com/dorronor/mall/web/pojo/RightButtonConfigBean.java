/*
 * toString returns the title, so the bean can be shown directly wherever text is made from it.
 */
package com.dorronor.mall.web.pojo;

import com.google.gson.JsonElement;

/**
 * A title bar button a page adds: its text, and the native function it calls.
 */
public class RightButtonConfigBean {
    public String title, function_name;
    public JsonElement params;
    @Override
    public String toString() {
        return title;
    }
}
