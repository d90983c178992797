/*
 * Another user's profile as seen by the current user: inherits the ApiMineProfileResponse fields
 * and adds creation time, version, friend tag id, relation code, top and topTime, mute and two
 * alias strings.
 */
package com.selmetix.imlib.api.response;

public class ApiUserProfileResponse extends ApiMineProfileResponse {

    private long createTime;
    private long version;
    private long friendTagId;
    private int relation;
    private int top;
    private long topTime;
    private int mute;
    /**
     * alias and longAlias are independent strings; nothing in this class derives one from the
     * other.
     */
    private String alias;
    private String longAlias;

    public long getCreateTime() {
        return createTime;
    }

    public long getVersion() {
        return version;
    }

    public long getFriendTagId() {
        return friendTagId;
    }

    public int getRelation() {
        return relation;
    }

    public int getTop() {
        return top;
    }

    public long getTopTime() {
        return topTime;
    }

    public int getMute() {
        return mute;
    }

    public String getAlias() {
        return alias;
    }

    public String getLongAlias() {
        return longAlias;
    }
}
