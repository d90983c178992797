/*
 * Upload progress as an int percent, then a path on success or an error.
 */
package com.selmetix.imlib.connect.http.callback;

/**
 * 文件上传回调
 */
public interface ApiFileUploadCallback {

    void onProgress(int percent);

    void onSuccess(String path);

    void onError(Throwable e);
}
