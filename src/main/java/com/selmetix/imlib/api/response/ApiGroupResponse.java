/*
 * Pairs a group's full profile with a separate relationship record; getGroups returns a list of
 * these and createGroup a single one.
 */
package com.selmetix.imlib.api.response;

public class ApiGroupResponse {

    private ApiGroupProfileResponse groupProfileResponse;
    private GroupRelationShipResponse groupRelationShipResponse;

    public ApiGroupProfileResponse getGroupProfileResponse() {
        return groupProfileResponse;
    }

    public GroupRelationShipResponse getGroupRelationShipResponse() {
        return groupRelationShipResponse;
    }

    /**
     * Holds the same group id, role, mute, top and topTime fields that ApiGroupProfileResponse
     * also declares; it is static, so it can be created without an enclosing ApiGroupResponse.
     */
    public static class GroupRelationShipResponse {

        private long groupId;
        private int role;
        private int mute;
        private int top;
        private long topTime;

        public long getGroupId() {
            return groupId;
        }

        public int getRole() {
            return role;
        }

        public int getMute() {
            return mute;
        }

        public int getTop() {
            return top;
        }

        public long getTopTime() {
            return topTime;
        }
    }
}
