/*
 * Request carrying a single name, null until setName is called.
 */
package com.selmetix.imlib.api.request;

public class ApiFriendGroupCreateRequest {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
