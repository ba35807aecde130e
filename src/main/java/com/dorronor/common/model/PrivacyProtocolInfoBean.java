/*
 * Three text fields filled straight from the reply, null when absent.
 */
package com.dorronor.common.model;

/**
 * Answer of magic/privacy_policy: the consent text and the two links.
 */
public class PrivacyProtocolInfoBean {
    public String intro;
    public String link;
    public String privacy_policy;
}
