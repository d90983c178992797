/*
 * Version information for an app update: an int version code, a version name, a URL and a
 * description.
 */
package com.selmetix.imlib.api.response;

public class ApiUpdateResponse {

    private int versionCode;
    private String versionName;
    private String url;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
