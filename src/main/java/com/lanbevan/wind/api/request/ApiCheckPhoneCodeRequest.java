/*
 * Body for LoginService.checkPhoneCode: a phone string and a code string, each with a setter.
 */
package com.lanbevan.wind.api.request;

public class ApiCheckPhoneCodeRequest {
    private String phone;
    private String code;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
