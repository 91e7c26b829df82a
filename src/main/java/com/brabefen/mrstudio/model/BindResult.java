/*
 * Holds a string status code, an arbitrary payload and a message, all set by the constructor and
 * replaceable through setters. BIND_OK is one code value callers can compare against.
 */
package com.brabefen.mrstudio.model;

public class BindResult {

    public static final String BIND_OK = "BIND_OK";

    private String code;
    private Object data;
    private String message;


    /**
     * Takes the payload first and the code second, an order unlike the field declarations, so
     * arguments must be passed in that order.
     */
    public BindResult(Object data, String code, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
