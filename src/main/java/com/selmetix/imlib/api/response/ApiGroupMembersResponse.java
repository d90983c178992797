/*
 * One group member's entry, combining group-specific state (role, forbidSpeak flag with its end
 * value, level) with the same profile fields ApiMineProfileResponse has. It does not extend that
 * class, so those profile fields are declared again here, all getter-only.
 */
package com.selmetix.imlib.api.response;

public class ApiGroupMembersResponse {

    private long userId;
    private int role;
    /**
     * forbidSpeak is an int rather than a boolean, so callers compare its value instead of testing
     * truth; forbidSpeakEnd holds the matching long end value.
     */
    private int forbidSpeak;
    private long forbidSpeakEnd;
    private int level;
    private String account;
    private String name;
    private int sex;
    private int age;
    private String avatar;
    private String signature;
    private String background;

    public long getUserId() {
        return userId;
    }

    public int getRole() {
        return role;
    }

    public int getForbidSpeak() {
        return forbidSpeak;
    }

    public long getForbidSpeakEnd() {
        return forbidSpeakEnd;
    }

    public int getLevel() {
        return level;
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
}
