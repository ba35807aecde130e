/*
 * Unlike BaseResponse, error is text and is compared as the string "0".
 */
package com.dorronor.common.model;

/**
 * The reply envelope when only its status is read: error "0" means success.
 */
public class SharedResponse {

    public String error;
    public String message;
}
