/*
 * Request carrying one long version, which is 0 unless setVersion is called.
 */
package com.selmetix.imlib.api.request;

public class ApiFriendsRequest {
    private long version;

    public void setVersion(long version) {
        this.version = version;
    }
}
