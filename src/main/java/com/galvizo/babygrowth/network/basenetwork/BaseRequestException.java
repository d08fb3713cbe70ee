/*
 * Unchecked exception carrying a server code and text in public fields; super receives no message.
 */
package com.galvizo.babygrowth.network.basenetwork;

/**
 * API服务器端 异常类
 */
public class BaseRequestException extends RuntimeException {
    public int code;
    public String message;

    public BaseRequestException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
