/*
 * Login result carrying the token, user id and account, the same three values TokenManager keeps.
 */
package com.selmetix.imlib.api.response;

public class ApiLoginResponse {

    private String token;
    private long userId;
    private String account;

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }
}
