/*
 * A single text flag; any value other than "1" skips the image step.
 */
package com.dorronor.common.model;

/**
 * Answer of magic/sendsms: sms_code "1" asks for the image code first.
 */
public class ValidateCodeBean {
    public String sms_code;
}
