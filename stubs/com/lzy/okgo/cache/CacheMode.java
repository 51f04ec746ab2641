// Stand-in for OkGo (not served here): how a request uses the cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only; nothing is cached. */
    NO_CACHE,
    /** A cached answer younger than the cache time, else the network (whose answer is cached). */
    IF_NONE_CACHE_REQUEST
}
