package com.galvizo.babygrowth.network.errorinfo;

/**
 * Error body of a failed request other than 422, e.g. {"message":"Unauthenticated."}.
 */
public class ErrorInfo {
    private String message;

    public String getMessage() {
        return message;
    }
}
