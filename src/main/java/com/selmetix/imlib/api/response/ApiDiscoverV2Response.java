/*
 * A long version number plus a list of discover web entries, each an ApiDiscoverWebResponse.
 */
package com.selmetix.imlib.api.response;

import java.util.List;

public class ApiDiscoverV2Response {

    private long version;
    private List<ApiDiscoverWebResponse> webs;

    public long getVersion() {
        return version;
    }

    public List<ApiDiscoverWebResponse> getWebs() {
        return webs;
    }
}
