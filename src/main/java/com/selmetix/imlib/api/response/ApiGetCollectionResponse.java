/*
 * A list of collected items, each a ContentBean carrying the ApiCollectCustomEmotionResponse
 * fields unchanged.
 */
package com.selmetix.imlib.api.response;

import java.util.List;

public class ApiGetCollectionResponse {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean extends ApiCollectCustomEmotionResponse {
    }
}
