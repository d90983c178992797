/*
 * Carries the question text alone, without the answer that the request type has.
 */
package com.selmetix.imlib.api.response;

public class ApiSafetyQuestionResponse {

    private String question;

    public String getQuestion() {
        return question;
    }
}
