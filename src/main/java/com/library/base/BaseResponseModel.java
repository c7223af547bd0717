/*
 * Read-only holder of a reply's numeric code, message and payload of type T; nothing in this class
 * ever sets the fields.
 */
package com.library.base;

/**
 * Envelope of every server reply: {code, msg, data}.
 */
public class BaseResponseModel<T> {
    private Integer code;
    private String msg;
    private T data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
