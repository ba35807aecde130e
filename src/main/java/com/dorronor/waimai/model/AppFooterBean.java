/*
 * Holds the bottom navigation bar settings as Gson reads them: one checked and one unchecked
 * colour shared by all tabs, and per tab a title, a link, both icons and a default value. The
 * fields are private with getters only, so the object is read-only once parsed.
 */
package com.dorronor.waimai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The bottom-bar config: tab colours and one entry per tab.
 */
public class AppFooterBean {
    private ConfigBean config;

    public ConfigBean getConfig() {
        return config;
    }

    public static class ConfigBean {
        private String color_nochecked;
        private String color_checked;
        private List<ContentBean> content;

        public String getColor_nochecked() {
            return color_nochecked;
        }

        public String getColor_checked() {
            return color_checked;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public static class ContentBean {
            private String link;
            /**
             * The JSON key is default, a Java keyword, so the field takes another name and this
             * annotation maps the key to it.
             */
            @SerializedName("default")
            private String defaultX;
            private String icon_nochecked;
            private String icon_checked;
            private String title;

            public String getLink() {
                return link;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getIcon_nochecked() {
                return icon_nochecked;
            }

            public String getIcon_checked() {
                return icon_checked;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
