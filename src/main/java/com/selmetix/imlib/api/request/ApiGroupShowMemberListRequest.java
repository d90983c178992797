package com.selmetix.imlib.api.request;

public class ApiGroupShowMemberListRequest {
    private long groupId;
    private int change;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }
}
