/*
 * Two registration flags telling whether an invite code and a phone number are needed.
 */
package com.selmetix.imlib.api.response;

public class ApiRegisterConfigResponse {

    private boolean needInviteCode;
    private boolean needPhone;

    public boolean isNeedInviteCode() {
        return needInviteCode;
    }

    public boolean isNeedPhone() {
        return needPhone;
    }
}
