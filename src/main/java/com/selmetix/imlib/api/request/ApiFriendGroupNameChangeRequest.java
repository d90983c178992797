/*
 * Request pairing a friendTagId with a name string, both readable and writable through getters and
 * setters.
 */
package com.selmetix.imlib.api.request;

public class ApiFriendGroupNameChangeRequest {
    private long friendTagId;
    private String name;

    public long getFriendTagId() {
        return friendTagId;
    }

    public void setFriendTagId(long friendTagId) {
        this.friendTagId = friendTagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
