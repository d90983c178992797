package com.selmetix.imlib.api.request;

/**
 * Request with avatar, age, name, signature and sex, filled only through the nested builder, since
 * the class has no setters.
 */
public class ApiUpdateMineProfileRequest {
    private String avatar;
    private int age;
    private String name;
    private String signature;
    private int sex;

    /**
     * Obtained from anApiUpdateMineProfileRequest; every with method writes one field and returns
     * the builder, so the calls chain in any order.
     */
    public static final class ApiUpdateMineProfileRequestBuilder {
        private final ApiUpdateMineProfileRequest request = new ApiUpdateMineProfileRequest();

        private ApiUpdateMineProfileRequestBuilder() {
        }

        public static ApiUpdateMineProfileRequestBuilder anApiUpdateMineProfileRequest() {
            return new ApiUpdateMineProfileRequestBuilder();
        }

        public ApiUpdateMineProfileRequestBuilder withAvatar(String avatar) {
            request.avatar = avatar;
            return this;
        }

        /**
         * Age and sex are ints, so leaving them out yields 0 rather than an absent value, while
         * skipped strings stay null.
         */
        public ApiUpdateMineProfileRequestBuilder withAge(int age) {
            request.age = age;
            return this;
        }

        public ApiUpdateMineProfileRequestBuilder withName(String name) {
            request.name = name;
            return this;
        }

        public ApiUpdateMineProfileRequestBuilder withSignature(String signature) {
            request.signature = signature;
            return this;
        }

        public ApiUpdateMineProfileRequestBuilder withSex(int sex) {
            request.sex = sex;
            return this;
        }

        /**
         * Returns the same object on every call; the builder keeps a reference to it, and later
         * with calls still modify it.
         */
        public ApiUpdateMineProfileRequest build() {
            return request;
        }
    }
}
