/*
 * User profile row in the "user" table, keyed by uid alone rather than per signed-in account. It
 * is built from either the own-profile response or a group-member response. Both factories pass
 * through of(), which also derives the latin field from the name with Pinyin. The nested builder
 * writes straight into one instance and hands that same instance back from build().
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.github.promeg.pinyinhelper.Pinyin;
import com.selmetix.imlib.api.response.ApiGroupMembersResponse;
import com.selmetix.imlib.api.response.ApiMineProfileResponse;

@Entity(tableName = "user")
public class UserEntity {
    @PrimaryKey
    private long uid;
    private String account;
    private String name;
    private int sex;
    private int age;
    private String avatar;
    /**
     * Pinyin form of name joined with an empty separator, so syllables run together; null whenever
     * name is null.
     */
    private String latin;
    private String signature;
    private String background;

    /**
     * The own-profile response supplies the uid through getId.
     */
    public static UserEntity fromResponse(ApiMineProfileResponse r) {
        return of(r.getId(), r.getAccount(), r.getName(), r.getSex(), r.getAge(), r.getAvatar(), r.getSignature(), r.getBackground());
    }

    /**
     * A group member's uid comes from getUserId, so a member and the own profile with the same
     * user id produce the same key.
     */
    public static UserEntity fromResponse(ApiGroupMembersResponse r) {
        return of(r.getUserId(), r.getAccount(), r.getName(), r.getSex(), r.getAge(), r.getAvatar(), r.getSignature(), r.getBackground());
    }

    /**
     * latin is left null for a null name instead of calling Pinyin, so every other field is copied
     * unchanged.
     */
    private static UserEntity of(long uid, String account, String name, int sex, int age, String avatar, String signature, String background) {
        return UserEntityBuilder.anUserEntity()
                .withUid(uid)
                .withAccount(account)
                .withName(name)
                .withSex(sex)
                .withAge(age)
                .withAvatar(avatar)
                .withLatin(name == null ? null : Pinyin.toPinyin(name, ""))
                .withSignature(signature)
                .withBackground(background)
                .build();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLatin() {
        return latin;
    }

    public void setLatin(String latin) {
        this.latin = latin;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Each with-method sets a field on the single entity created with the builder. build() returns
     * that entity itself, not a copy, so calling more with-methods after build() still changes the
     * returned object.
     */
    public static final class UserEntityBuilder {
        private final UserEntity entity = new UserEntity();

        private UserEntityBuilder() {
        }

        /**
         * The constructor is private, so this factory is the only way to get a builder, and each
         * call starts from a fresh entity.
         */
        public static UserEntityBuilder anUserEntity() {
            return new UserEntityBuilder();
        }

        public UserEntityBuilder withUid(long uid) {
            entity.uid = uid;
            return this;
        }

        public UserEntityBuilder withAccount(String account) {
            entity.account = account;
            return this;
        }

        public UserEntityBuilder withName(String name) {
            entity.name = name;
            return this;
        }

        public UserEntityBuilder withSex(int sex) {
            entity.sex = sex;
            return this;
        }

        public UserEntityBuilder withAge(int age) {
            entity.age = age;
            return this;
        }

        public UserEntityBuilder withAvatar(String avatar) {
            entity.avatar = avatar;
            return this;
        }

        public UserEntityBuilder withLatin(String latin) {
            entity.latin = latin;
            return this;
        }

        public UserEntityBuilder withSignature(String signature) {
            entity.signature = signature;
            return this;
        }

        public UserEntityBuilder withBackground(String background) {
            entity.background = background;
            return this;
        }

        public UserEntity build() {
            return entity;
        }
    }
}
