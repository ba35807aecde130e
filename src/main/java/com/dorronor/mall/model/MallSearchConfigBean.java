/*
 * Groups the title bar settings into one nested bean per part, each holding only strings; the
 * share part carries its own banner, info and link.
 */
package com.dorronor.mall.model;

/**
 * Micro-page title bar: search box, back and share buttons, and title.
 */
public class MallSearchConfigBean {
    public String background_color;
    public SearchBean search;
    public BackBean back;
    public ShareBean share;
    public TitleBean title;
    public static class SearchBean {
        public String box, title, type;
    }
    public static class BackBean {
        public String button, photo;
    }
    public static class ShareBean {
        public String button, photo, banner, info, link;
    }
    public static class TitleBean {
        public String color, name;
    }
}
