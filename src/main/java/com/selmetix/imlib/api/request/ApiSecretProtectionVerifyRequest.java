package com.selmetix.imlib.api.request;

/**
 * Request carrying one answer string, null until setAnswer is called.
 */
public class ApiSecretProtectionVerifyRequest {
    private String answer;

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
