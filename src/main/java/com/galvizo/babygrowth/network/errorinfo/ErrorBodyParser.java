package com.galvizo.babygrowth.network.errorinfo;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorBodyParser {
    /**
     * Converts the error body of a failed response into an ErrorInfo. On a read error, or a body
     * that is not JSON of this shape, the empty ErrorInfo made first is returned.
     */
    public static ErrorInfo parseErrorInfo(Response<?> response) {
        ErrorInfo errorInfo = new ErrorInfo();
        // Builds a fresh Retrofit on every call only to borrow its Gson converter.
        Converter errorConverter = RetrofitProvider
            .createRetrofit().responseBodyConverter(ErrorInfo.class, new Annotation[0]);

        try {
            errorInfo = (ErrorInfo) errorConverter.convert(response.errorBody());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return errorInfo;
    }

    /**
     * Same as parseErrorInfo, but for the 422 body shape.
     */
    public static ErrorInfo422 parseErrorInfo422(Response<?> response) {
        ErrorInfo422 errorInfo = new ErrorInfo422();
        Converter errorConverter = RetrofitProvider
            .createRetrofit().responseBodyConverter(ErrorInfo422.class, new Annotation[0]);

        try {
            errorInfo = (ErrorInfo422) errorConverter.convert(response.errorBody());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return errorInfo;
    }
}
