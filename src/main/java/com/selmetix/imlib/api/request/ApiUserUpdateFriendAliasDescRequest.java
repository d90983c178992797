package com.selmetix.imlib.api.request;

/**
 * Request with a friendUserId that has only a setter and a longAlias string that has both a getter
 * and a setter.
 */
public class ApiUserUpdateFriendAliasDescRequest {
    private long friendUserId;
    private String longAlias;

    public void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getLongAlias() {
        return longAlias;
    }

    public void setLongAlias(String longAlias) {
        this.longAlias = longAlias;
    }
}
