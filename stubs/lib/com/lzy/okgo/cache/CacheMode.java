// Small replacement for OkGo's CacheMode, written for this project: only the members the library calls.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
