/*
 * Request pairing a friendUserId with a friendTagId; the fields can be read through getters and
 * are written only through the nested builder.
 */
package com.selmetix.imlib.api.request;

public class ApiFriendGroupUpdateRequest {
    private long friendUserId;
    private long friendTagId;

    public long getFriendUserId() {
        return friendUserId;
    }

    public long getFriendTagId() {
        return friendTagId;
    }

    /**
     * Begin with anApiFriendGroupUpdateRequest, because the constructor is private; each with
     * method writes the outer object's private field directly and returns the builder.
     */
    public static final class ApiFriendGroupUpdateRequestBuilder {
        private final ApiFriendGroupUpdateRequest request = new ApiFriendGroupUpdateRequest();

        private ApiFriendGroupUpdateRequestBuilder() {
        }

        public static ApiFriendGroupUpdateRequestBuilder anApiFriendGroupUpdateRequest() {
            return new ApiFriendGroupUpdateRequestBuilder();
        }

        public ApiFriendGroupUpdateRequestBuilder withFriendUserId(long friendUserId) {
            request.friendUserId = friendUserId;
            return this;
        }

        public ApiFriendGroupUpdateRequestBuilder withFriendTagId(long friendTagId) {
            request.friendTagId = friendTagId;
            return this;
        }

        /**
         * Returns the builder's single instance, so a with call made after build changes the
         * request already returned; any id left unset stays 0.
         */
        public ApiFriendGroupUpdateRequest build() {
            return request;
        }
    }
}
