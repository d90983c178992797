/*
 * One site post with title, content and URL; the V2 type adds an id and creation time.
 */
package com.selmetix.imlib.api.response;

public class ApiSitePostResponse {

    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
