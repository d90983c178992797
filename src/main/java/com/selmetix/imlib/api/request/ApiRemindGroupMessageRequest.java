package com.selmetix.imlib.api.request;

import java.util.List;

/**
 * Request with a group id, a message id and a list of remote ids; the list is stored as given, not
 * copied.
 */
public class ApiRemindGroupMessageRequest {
    private long groupId;
    private long messageId;
    private List<Long> remoteIds;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setRemoteIds(List<Long> remoteIds) {
        this.remoteIds = remoteIds;
    }
}
