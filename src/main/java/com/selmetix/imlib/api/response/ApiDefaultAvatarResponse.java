/*
 * One default avatar choice, an id with its URL, getter-only after deserialisation.
 */
package com.selmetix.imlib.api.response;

public class ApiDefaultAvatarResponse {

    private long id;
    private String url;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
