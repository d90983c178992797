package com.selmetix.imlib.api.request;

public class ApiUpdateMineProfileRequest {
    private String avatar;
    private int age;
    private String name;
    private String signature;
    private int sex;

    public static final class ApiUpdateMIneProfileRequestBuilder {
        private final ApiUpdateMineProfileRequest request = new ApiUpdateMineProfileRequest();

        private ApiUpdateMIneProfileRequestBuilder() {
        }

        public static ApiUpdateMIneProfileRequestBuilder anApiUpdateMIneProfileRequest() {
            return new ApiUpdateMIneProfileRequestBuilder();
        }

        public ApiUpdateMIneProfileRequestBuilder withAvatar(String avatar) {
            request.avatar = avatar;
            return this;
        }

        public ApiUpdateMIneProfileRequestBuilder withAge(int age) {
            request.age = age;
            return this;
        }

        public ApiUpdateMIneProfileRequestBuilder withName(String name) {
            request.name = name;
            return this;
        }

        public ApiUpdateMIneProfileRequestBuilder withSignature(String signature) {
            request.signature = signature;
            return this;
        }

        public ApiUpdateMIneProfileRequestBuilder withSex(int sex) {
            request.sex = sex;
            return this;
        }

        public ApiUpdateMineProfileRequest build() {
            return request;
        }
    }
}
