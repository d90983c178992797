/*
 * Holds a question and answer pair; it has only setters, so its fields can be read back only
 * through reflection.
 */
package com.selmetix.imlib.api.request;

public class UserSafetyQuestionRequest {
    private String question;
    private String answer;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
