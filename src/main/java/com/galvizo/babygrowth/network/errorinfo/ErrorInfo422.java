package com.galvizo.babygrowth.network.errorinfo;

import java.util.List;

/**
 * Error body of a 422 response: {"message":"...","errors":[{"field":"mobile","message":"..."}]}.
 */
public class ErrorInfo422 {
    private List<ErrorInfoIner> errors;

    public List<ErrorInfoIner> getErrors() {
        return errors;
    }

    /**
     * One entry of errors.
     */
    public static class ErrorInfoIner {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
