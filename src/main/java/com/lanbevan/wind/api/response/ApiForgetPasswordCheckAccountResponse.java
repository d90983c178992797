/*
 * Payload of LoginService.forgetPasswordCheckAccount, exposing an account and a question; it has
 * no setters, so only reflection-based deserialization fills them.
 */
package com.lanbevan.wind.api.response;

public class ApiForgetPasswordCheckAccountResponse {

    private String account;
    private String question;

    public String getAccount() {
        return account;
    }

    public String getQuestion() {
        return question;
    }
}
