/*
 * The current user's profile: id, account, name, sex and age as ints, avatar, signature and
 * background. ApiUserProfileResponse extends it, so user profiles built on it carry these same
 * fields plus relation and display settings.
 */
package com.selmetix.imlib.api.response;

public class ApiMineProfileResponse {

    private long id;
    private String account;
    private String name;
    private int sex;
    private int age;
    private String avatar;
    private String signature;
    private String background;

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
}
