// Small replacement for OkGo's Converter, written for this project: only the members the library calls.
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
