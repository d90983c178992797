package com.selmetix.imlib.api.request;

/**
 * Body for LoginService.checkAccount, carrying one account string.
 */
public class ApiRegisterCheckAccountRequest {
    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
