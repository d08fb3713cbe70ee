/*
 * Checked exception that wraps a cause together with a numeric code; the message field is never
 * assigned here.
 */
package com.galvizo.babygrowth.network.basenetwork;

/**
 * API 异常类
 */
public class BaseApiException extends Exception {

    public int code;
    public String message;

    public BaseApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}
