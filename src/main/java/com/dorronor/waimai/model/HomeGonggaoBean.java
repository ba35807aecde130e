/*
 * Gson fills the public fields by name, so flags such as open stay strings.
 */
package com.dorronor.waimai.model;

import com.google.gson.annotations.SerializedName;

/**
 * The home notice line (open "1" shows it).
 */
public class HomeGonggaoBean {
    public String open;
    /**
     * Maps the JSON key default, which is a Java keyword.
     */
    @SerializedName("default")
    public String defaultX;
    public Gonggao gonggao;

    public static class Gonggao {
        public String title, resid, advlink;
    }
}
