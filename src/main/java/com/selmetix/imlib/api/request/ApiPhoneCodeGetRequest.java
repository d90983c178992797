package com.selmetix.imlib.api.request;

/**
 * Body for LoginService.getPhoneCode, carrying one phone string.
 */
public class ApiPhoneCodeGetRequest {
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
