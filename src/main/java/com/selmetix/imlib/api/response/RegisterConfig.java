/*
 * Pairs an availability result, kept as a full ApiResponse<Boolean> with code and message, with
 * the registration config flags; setters let code fill both halves separately.
 */
package com.selmetix.imlib.api.response;

public class RegisterConfig {

    private ApiResponse<Boolean> available;
    private ApiRegisterConfigResponse response;

    public ApiResponse<Boolean> getAvailable() {
        return available;
    }

    public void setAvailable(ApiResponse<Boolean> available) {
        this.available = available;
    }

    public ApiRegisterConfigResponse getResponse() {
        return response;
    }

    public void setResponse(ApiRegisterConfigResponse response) {
        this.response = response;
    }
}
