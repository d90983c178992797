/*
 * One collected custom emotion image: id, image path, height and width, and an original string.
 * ApiGetCollectionResponse.ContentBean extends it to reuse these fields unchanged.
 */
package com.selmetix.imlib.api.response;

public class ApiCollectCustomEmotionResponse {

    private long id;
    private String imagePath;
    private int height;
    private int width;
    private String original;

    public long getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getOriginal() {
        return original;
    }
}
