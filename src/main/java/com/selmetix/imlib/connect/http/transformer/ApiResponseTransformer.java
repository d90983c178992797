/*
 * Unwraps the ApiResponse envelope for use with Observable.compose. Each response is flatMapped
 * through checkCode, so a 200 code emits the payload and any other code ends the stream with an
 * ApiException.
 */
package com.selmetix.imlib.connect.http.transformer;

import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.connect.http.error.Errors;
import com.selmetix.imlib.connect.http.error.TokenInvalidException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class ApiResponseTransformer {

    public static final int CODE_SUCCESS = 200;

    /**
     * Emits the payload inside the project's Optional. handleResult emits it bare, and its
     * Observable.just fails when getData() is null because RxJava 2 refuses null items.
     */
    public static <T> ObservableTransformer<ApiResponse<T>, Optional<T>> handle_result() {
        return upstream -> upstream.flatMap(response -> {
            ApiException error = checkCode(response);
            return error != null ? Observable.<Optional<T>>error(error) : Observable.just(new Optional<>(response.getData()));
        });
    }

    public static <T> ObservableTransformer<ApiResponse<T>, T> handleResult() {
        return upstream -> upstream.flatMap(response -> {
            ApiException error = checkCode(response);
            return error != null ? Observable.<T>error(error) : Observable.just(response.getData());
        });
    }

    private static ApiException checkCode(ApiResponse<?> response) {
        if (response.getCode() == CODE_SUCCESS) {
            return null;
        }
        // Success is tested first. The token-invalid code gets the TokenInvalidException subtype
        // so subscribers can tell it apart, and any other code, such as 500, becomes a plain
        // ApiException carrying the server's message.
        if (response.getCode() == Errors.ERROR_TOKEN_INVALID) {
            return new TokenInvalidException(response.getCode(), response.getMessage());
        }
        return new ApiException(response.getCode(), response.getMessage());
    }
}
