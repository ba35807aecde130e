/*
 * Fields are private with getters only, so Gson fills them by reflection. When the reply omits
 * error it stays 0, which reads as success.
 */
package com.dorronor.common.utils;

/**
 * The server's reply envelope: error 0 means success, otherwise message says why.
 */
public class BaseResponse<T> {

    private int error;
    private String message;
    private T data;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
