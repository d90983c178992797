/*
 * One web entry with a display name, icon and URL, held in ApiDiscoverV2Response's list.
 */
package com.selmetix.imlib.api.response;

public class ApiDiscoverWebResponse {

    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
