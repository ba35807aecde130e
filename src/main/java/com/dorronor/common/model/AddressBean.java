/*
 * Plain serializable holder whose fields are all text, so lat and lng must be parsed before any
 * arithmetic.
 */
package com.dorronor.common.model;

import java.io.Serializable;

/**
 * A delivery or pickup address; lat and lng are decimal degrees as text.
 */
public class AddressBean implements Serializable {
    public String addr_id;
    public String contact;
    public String mobile;
    public String addr;
    public String house;
    public String lat;
    public String lng;
}
