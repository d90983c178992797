/*
 * Gives the images folder under the app files directory, located through WindClient's application
 * context.
 */
package com.selmetix.imlib.connect;

import com.selmetix.imlib.WindClient;

import java.io.File;

public class PathSource {

    /**
     * 压缩图片的存放目录，不存在时创建
     */
    public static File getImageFiles() {
        File dir = new File(WindClient.getApp().getFilesDir(), "images");
        // Created on first call, together with any missing parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
