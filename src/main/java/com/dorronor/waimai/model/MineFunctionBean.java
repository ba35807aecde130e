/*
 * Gson fills it from the page config, and every switch stays a string.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * The Mine page layout: order tiles, four groups of function entries and the sign-in and gold
 * switches ("1" = on).
 */
public class MineFunctionBean {
    public String have_signin, signin_link, have_gold;
    public List<Functions> orderModule;
    /**
     * A list of groups: the outer index selects the group, and the inner list holds that group's
     * entries as sent.
     */
    public List<List<Functions>> customModule;

    /**
     * A tile or row; login "1" needs a signed-in user, a non-empty phone is dialled instead of
     * following link.
     */
    public static class Functions {
        public String photo, title, intro, phone, type, link, login;
    }
}
