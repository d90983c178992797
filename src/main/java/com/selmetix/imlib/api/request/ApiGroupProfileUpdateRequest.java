/*
 * Request with a group id, a name and an avatar, filled only through the nested builder, since the
 * class has no setters or getters.
 */
package com.selmetix.imlib.api.request;

public class ApiGroupProfileUpdateRequest {
    private long groupId;
    private String name;
    private String avatar;

    /**
     * Obtained from anApiGroupProfileUpdateRequest; each with method writes one field and returns
     * the builder, so calls can be chained.
     */
    public static final class ApiGroupProfileUpdateRequestBuilder {
        private final ApiGroupProfileUpdateRequest request = new ApiGroupProfileUpdateRequest();

        private ApiGroupProfileUpdateRequestBuilder() {
        }

        public static ApiGroupProfileUpdateRequestBuilder anApiGroupProfileUpdateRequest() {
            return new ApiGroupProfileUpdateRequestBuilder();
        }

        public ApiGroupProfileUpdateRequestBuilder withGroupId(long groupId) {
            request.groupId = groupId;
            return this;
        }

        public ApiGroupProfileUpdateRequestBuilder withName(String name) {
            request.name = name;
            return this;
        }

        public ApiGroupProfileUpdateRequestBuilder withAvatar(String avatar) {
            request.avatar = avatar;
            return this;
        }

        /**
         * Hands out the one instance the builder holds, so later with calls still alter it; a name
         * or avatar left unset stays null.
         */
        public ApiGroupProfileUpdateRequest build() {
            return request;
        }
    }
}
