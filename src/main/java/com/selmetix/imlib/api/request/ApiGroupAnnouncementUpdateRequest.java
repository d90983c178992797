/*
 * Request with a group id, announcement text and an int announcementTop; it has setters only, and
 * unset fields default to 0 or null.
 */
package com.selmetix.imlib.api.request;

public class ApiGroupAnnouncementUpdateRequest {
    private long groupId;
    private String announcement;
    private int announcementTop;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setAnnouncementTop(int announcementTop) {
        this.announcementTop = announcementTop;
    }
}
