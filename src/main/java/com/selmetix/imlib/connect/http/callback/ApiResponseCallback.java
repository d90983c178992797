/*
 * Reads the whole body as a string, parses it with Gson into ApiResponse of the subclass's type
 * argument, and throws ApiException for any code other than 200.
 */
package com.selmetix.imlib.connect.http.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.AbsCallback;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.connect.http.error.ApiException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * OkGo回调，将服务器返回解析为ApiResponse<T>，T取自匿名子类声明的类型参数
 */
public abstract class ApiResponseCallback<T> extends AbsCallback<ApiResponse<T>> {

    @Override
    public ApiResponse<T> convertResponse(Response response) throws Throwable {
        // Works only when the direct superclass is a parameterized ApiResponseCallback, as with
        // new ApiResponseCallback<Foo>() {}; a raw or deeper subclass fails the cast or yields the
        // wrong type argument.
        Type dataType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Type type = TypeToken.getParameterized(ApiResponse.class, dataType).getType();
        ApiResponse<T> result = new Gson().fromJson(response.body().string(), type);
        if (result.getCode() != 200) {
            throw new ApiException(result.getCode(), result.getMessage());
        }
        return result;
    }
}
