package com.selmetix.imlib.api.request;

/**
 * Request carrying one code string, null until setCode is called.
 */
public class ApiLoginByQRCodeRequest {
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
