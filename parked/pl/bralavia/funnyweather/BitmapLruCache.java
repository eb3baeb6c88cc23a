/*
 * Bounds an in-memory bitmap cache by bytes rather than by entry count: each entry weighs its
 * bitmap's allocation byte count, so maxSize is a byte budget.
 */
package pl.bralavia.funnyweather;

import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, MapCacheManager.CachedBitmap> {
    @Override
    public final int sizeOf(String str, MapCacheManager.CachedBitmap cachedBitmap) {
        return cachedBitmap.bitmap.getAllocationByteCount();
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }
}
