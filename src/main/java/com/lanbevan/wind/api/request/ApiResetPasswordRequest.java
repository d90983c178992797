/*
 * Body for LoginService.resetPassword, holding an account, a password and a code; any field that
 * is not set stays null.
 */
package com.lanbevan.wind.api.request;

public class ApiResetPasswordRequest {
    private String account;
    private String password;
    private String code;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
