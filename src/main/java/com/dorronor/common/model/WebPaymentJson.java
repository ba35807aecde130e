/*
 * Holds the request as given, all as text: the api path, a params map that may be null, code and
 * rebackurl.
 */
package com.dorronor.common.model;

import java.util.Map;

/**
 * A web page's pay request: the server path to post (api) with params (params "code" is the pay
 * method), and the page to load once paid (rebackurl).
 */
public class WebPaymentJson {
    public String api;
    public Map<String, String> params;
    public String code;
    public String rebackurl;
}
