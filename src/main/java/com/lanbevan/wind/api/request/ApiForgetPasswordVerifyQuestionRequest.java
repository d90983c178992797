/*
 * Body for LoginService.verifyQuestionAnswer, pairing an account with an answer string; both stay
 * null until set.
 */
package com.lanbevan.wind.api.request;

public class ApiForgetPasswordVerifyQuestionRequest {
    private String account;
    private String answer;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
