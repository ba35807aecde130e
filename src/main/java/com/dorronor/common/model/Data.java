/*
 * Serializable as one object, so it can be stored whole; every field is text and stays null when a
 * reply omits it.
 */
package com.dorronor.common.model;

import java.io.Serializable;

/**
 * The signed-in user as the passport calls return it; kept in Hawk under "user".
 * wxtype is "wxlogin" (signed in) or "wxbind" (the WeChat account needs a phone first).
 */
public class Data implements Serializable {
    public String token;
    public String wxtype;
    public String uid;
    public String mobile;
    public String nickname;
    public String face;
}
