package com.selmetix.imlib.api.request;

/**
 * Request with an int pushType and a pushToken string, filled only through the nested builder.
 */
public class ApiPushAuthRequest {
    private int pushType;
    private String pushToken;

    /**
     * Created by anApiPushAuthRequest; the builder keeps one request and build returns that same
     * object each time, so later with calls still change it.
     */
    public static final class ApiPushAuthRequestBuilder {
        private final ApiPushAuthRequest request = new ApiPushAuthRequest();

        private ApiPushAuthRequestBuilder() {
        }

        public static ApiPushAuthRequestBuilder anApiPushAuthRequest() {
            return new ApiPushAuthRequestBuilder();
        }

        public ApiPushAuthRequestBuilder withPushType(int pushType) {
            request.pushType = pushType;
            return this;
        }

        public ApiPushAuthRequestBuilder withPushToken(String pushToken) {
            request.pushToken = pushToken;
            return this;
        }

        public ApiPushAuthRequest build() {
            return request;
        }
    }
}
