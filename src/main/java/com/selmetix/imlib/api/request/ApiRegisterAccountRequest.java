/*
 * Body for LoginService.register and registerOpenId, with account, password, name, avatar, invite
 * code and openId. ReadmeExample sets only account, name and password, which leaves the other
 * three null.
 */
package com.selmetix.imlib.api.request;

public class ApiRegisterAccountRequest {
    private String account;
    private String password;
    private String name;
    private String avatar;
    private String inviteCode;
    private String openId;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
