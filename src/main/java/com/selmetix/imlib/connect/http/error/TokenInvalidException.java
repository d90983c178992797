/*
 * ApiException subtype so token failures can be caught separately from other API errors.
 */
package com.selmetix.imlib.connect.http.error;

public class TokenInvalidException extends ApiException {

    public TokenInvalidException(int code, String displayMessage) {
        super(code, displayMessage);
    }
}
