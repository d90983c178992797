/*
 * Online flag for one user id; getters only, so fields are set only by reflection-based
 * deserialisation.
 */
package com.selmetix.imlib.api.response;

public class ApiCheckUserOnlineResponse {

    private long userId;
    private boolean online;

    public long getUserId() {
        return userId;
    }

    public boolean isOnline() {
        return online;
    }
}
