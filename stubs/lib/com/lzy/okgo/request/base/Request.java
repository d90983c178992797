// Small replacement for OkGo's Request, written for this project: only the members the library calls.
package com.lzy.okgo.request.base;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> stringParams = new LinkedHashMap<>();
    protected final Map<String, File> fileParams = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R params(String key, String value) {
        stringParams.put(key, value);
        return self();
    }

    /**
     * A repeated key replaces the earlier file in this stub; OkGo keeps both files.
     */
    public R params(String key, File file) {
        fileParams.put(key, file);
        return self();
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }
}
