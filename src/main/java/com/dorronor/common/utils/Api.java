/*
 * Every field is a public static that any code reads and writes directly, so values last only as
 * long as the process and the last write wins. Auth.hasLogin decides signed-in state from TOKEN
 * alone.
 */
package com.dorronor.common.utils;

/**
 * Server addresses and the session state shared by every request. No address is built in:
 * BASE_URL (the API endpoint) and ROUTE_URL (the root of the in-app web pages) stay empty until
 * whoever starts the app points them at a server.
 */
public class Api {

    public static String BASE_URL = "";
    public static String ROUTE_URL = "";

    /** Login token, sent with every request; null or empty when nobody is logged in. */
    public static String TOKEN;
    /** Push registration id sent with logins. */
    public static String REGISTRATION_ID = "";

    /**
     * Both stay 0.0 until a position is stored; CITY_ID likewise starts as the text "0".
     */
    public static double LAT;
    public static double LON;
    public static String CITY_ID = "0";
    public static String address;

    /** User agreement and privacy policy links for the login screens. */
    public static String protocol;
    public static String privacy_policy;

    /** Home background colour (hex without '#') from the last home page load. */
    public static String backgroundColor;

    /** Map kinds for MyApplication.MAP. */
    public static final String GAODE = "gaode";
    /**
     * Compare map kinds with equals, since these are strings.
     */
    public static final String GOOGLE = "google";

    /** Hawk key: when the location permission was last refused. */
    public static final String LAST_REQUEST_LOCATION_DENIED = "last_request_location_denied";

    /** Video position shared between the goods page player and the full screen player. */
    public static long currentVideoPosition;
    public static boolean currentPageIsShouldSmallVideo;
    public static boolean fullScreenIsManualPause;
}
