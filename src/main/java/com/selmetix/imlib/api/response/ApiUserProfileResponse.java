package com.selmetix.imlib.api.response;

public class ApiUserProfileResponse {

    private long id;
    private String account;
    private String name;
    private int sex;
    private int age;
    private String avatar;
    private String signature;
    private String background;
    private long createTime;
    private long version;
    private long friendTagId;
    private int relation;
    private int top;
    private long topTime;
    private int mute;
    private String alias;
    private String longAlias;

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public String getBackground() {
        return background;
    }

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
