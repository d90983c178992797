package com.selmetix.imlib.api.request;

/**
 * Request carrying an old and a new password string, each null until its setter is called.
 */
public class ApiSafetyChangePasswordRequest {
    private String oldPassword;
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
