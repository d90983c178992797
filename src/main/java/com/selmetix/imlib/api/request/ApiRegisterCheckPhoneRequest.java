package com.selmetix.imlib.api.request;

/**
 * Body for LoginService.checkPhone, carrying one phone string that is set only through the nested
 * builder.
 */
public class ApiRegisterCheckPhoneRequest {
    private String phone;

    public static final class ApiRegisterCheckPhoneRequestBuilder {
        private final ApiRegisterCheckPhoneRequest request = new ApiRegisterCheckPhoneRequest();

        private ApiRegisterCheckPhoneRequestBuilder() {
        }

        public static ApiRegisterCheckPhoneRequestBuilder anApiRegisterCheckPhoneRequest() {
            return new ApiRegisterCheckPhoneRequestBuilder();
        }

        public ApiRegisterCheckPhoneRequestBuilder withPhone(String phone) {
            request.phone = phone;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a fresh one, so a later withPhone changes
         * a request already built.
         */
        public ApiRegisterCheckPhoneRequest build() {
            return request;
        }
    }
}
