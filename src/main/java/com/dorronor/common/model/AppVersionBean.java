/*
 * Filled from the update check reply; version_code is the only numeric field, while force stays
 * text.
 */
package com.dorronor.common.model;

/**
 * Answer of magic/appver: the newest Android build. force "1" means this version may not be
 * skipped.
 */
public class AppVersionBean {
    public int version_code;
    public String version_name;
    public String intro;
    public String download_url;
    public String force;
}
