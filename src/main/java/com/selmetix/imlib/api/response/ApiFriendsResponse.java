/*
 * Wraps the list of user profiles returned for friends.
 */
package com.selmetix.imlib.api.response;

import java.util.List;

public class ApiFriendsResponse {

    private List<UserProfileResponseListBean> userProfileResponseList;

    public List<UserProfileResponseListBean> getUserProfileResponseList() {
        return userProfileResponseList;
    }

    /**
     * Subclass with no members of its own, so each element carries exactly the
     * ApiUserProfileResponse fields.
     */
    public static class UserProfileResponseListBean extends ApiUserProfileResponse {
    }
}
