/*
 * Maps three known error codes to fixed user-facing messages.
 */
package com.selmetix.imlib.connect.http.error;

public class Errors {

    public static final int ERROR_TOKEN_INVALID = 401;
    public static final int ERROR_PHONE_EXITS = 1001;
    public static final int ERROR_PHONE_NOT_FOUND = 1002;

    /**
     * Any code without a case, including 200, falls through to the generic default text.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case ERROR_TOKEN_INVALID:
                return "登录已失效，请重新登录";
            case ERROR_PHONE_EXITS:
                return "该手机号已注册";
            case ERROR_PHONE_NOT_FOUND:
                return "该手机号未注册";
            default:
                return "未知错误";
        }
    }
}
