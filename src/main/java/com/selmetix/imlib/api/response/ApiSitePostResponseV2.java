/*
 * Site post with the same title, content and URL as ApiSitePostResponse plus a long id and
 * creation time; it redeclares those fields rather than extending that class.
 */
package com.selmetix.imlib.api.response;

public class ApiSitePostResponseV2 {

    private long id;
    private String title;
    private String content;
    private String url;
    private long createTime;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getCreateTime() {
        return createTime;
    }
}
