/*
 * Request describing an image by path, height, width and an original string; the int sizes default
 * to 0 and the strings to null when not set.
 */
package com.selmetix.imlib.api.request;

public class ApiCollectCustomEmotionRequest {
    private String imagePath;
    private int height;
    private int width;
    private String original;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
