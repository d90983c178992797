/*
 * Generic envelope of code, message and typed data; ApiResponseCallback treats any code other than
 * 200 as failure.
 */
package com.selmetix.imlib.api.response;

public class ApiResponse<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
