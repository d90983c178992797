package com.selmetix.imlib.api.request;

public class ApiGroupForbidSpeckRequest {
    private long groupId;
    private int change;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setChange(int change) {
        this.change = change;
    }
}
