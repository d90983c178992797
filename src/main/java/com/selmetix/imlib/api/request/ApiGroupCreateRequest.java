/*
 * Request with a name and a list of remote ids; setRemoteIds stores the caller's list, not a copy.
 */
package com.selmetix.imlib.api.request;

import java.util.List;

public class ApiGroupCreateRequest {
    private String name;
    private List<Long> remoteIds;

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteIds(List<Long> remoteIds) {
        this.remoteIds = remoteIds;
    }
}
