package com.brirato.eyestudio;

import com.brirato.vyslib.DebugLog;

// decide how many bytes may be used when loading bitmaps
public final class CacheSizer {
    /**
     * 6% of max heap, at least 256 KB, at most 6000000 bytes. E.g. 64 MB heap: 65536 KB x 0.06 =
     * 3932 KB, so 4026531 bytes.
     */
    public static int computeCacheSize() {
        int maxbytes = 6000000;
        float appmem = (int) (Runtime.getRuntime().maxMemory() / 1024.0f) * 0.06f;  // 6% of total available
        float cacheKb = appmem;
        if (appmem < 256.0f) cacheKb = 256.0f;  // no less than 256
        int computed = (int) (cacheKb * 1024.0f);
        if (computed <= 6000000) maxbytes = computed;
        DebugLog.log("maxbytes", maxbytes);
        return maxbytes;
    }
}
