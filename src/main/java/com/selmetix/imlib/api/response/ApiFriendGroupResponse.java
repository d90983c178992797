/*
 * A friend group as a long id and a name, with getters only.
 */
package com.selmetix.imlib.api.response;

public class ApiFriendGroupResponse {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
