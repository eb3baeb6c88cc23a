/*
 * Keeps map bitmaps in two cache levels: a memory LruCache sized to a quarter of the app's memory
 * class, and a disk FileLruCache whose files sit in cacheDir and whose index is serialized to
 * lru.bin. obtainAsync hands out the shared instance, and LoadDiskCacheTask rebuilds the disk
 * index under diskLock and publishes it through the volatile diskCache field before notifying a
 * weakly held listener. requestMap dereferences diskCache, so it needs that load to have finished.
 * FetchEntryTask tries memory, then the disk file, then the network. A fresh download goes into
 * memory and is queued as a SaveToDiskTask on diskQueue, which writes the file and rewrites
 * lru.bin.
 */
package pl.bralavia.funnyweather;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

import pl.bralavia.funnyweather.b.LException;
import pl.bralavia.funnyweather.b.UnreachableStatementError;
import pl.bralavia.funnyweather.support.LApplication;
import pl.bralavia.funnyweather.b.LRuntimeException;
import pl.bralavia.funnyweather.b.MapActivity;
import pl.bralavia.funnyweather.codec.Codecs;
import pl.bralavia.funnyweather.common.CharConstants;
import pl.bralavia.funnyweather.common.Durations;
import pl.bralavia.funnyweather.common.WorkQueue;
import pl.bralavia.funnyweather.core.BackgroundTask;
import pl.bralavia.funnyweather.core.FileLruCache;
import pl.bralavia.funnyweather.core.RequestGuard;
import pl.bralavia.funnyweather.core.StoreUrlBuilder;
import pl.bralavia.funnyweather.json.JsonSerializer;
import pl.bralavia.funnyweather.logging.LLog;
import pl.bralavia.funnyweather.lson.LsonSerializer;
import reporting.ErrorReporter;
import logging.LogLevel;
import pl.bralavia.funnyweather.threading.CallbackRunnable;
import pl.bralavia.funnyweather.threading.ContextCallbackRunnable;
import pl.bralavia.funnyweather.threading.Threads;
import pl.bralavia.funnyweather.utils.HttpDownloader;

public final class MapCacheManager {
    /**
     * Held while the disk index is rebuilt and while a cached file is read, so a file read never
     * overlaps an index rebuild.
     */
    public static final Object diskLock = new Object();
    /**
     * obtainAsync checks this first; when it is set, its diskCache field tells whether the disk
     * load has finished.
     */
    public static MapCacheManager instance;
    /**
     * obtainAsync swaps this task's callback while the disk load is still pending, so it must be
     * non-null whenever instance exists with a null diskCache; otherwise requireNonNull throws.
     */
    public static LoadDiskCacheTask diskLoadTask;
    /**
     * Null until LoadDiskCacheTask.onPostExecute assigns it; volatile so that worker threads in
     * FetchEntryTask and SaveToDiskTask see the published index.
     */
    public volatile FileLruCache diskCache;
    public final BitmapLruCache memoryCache;
    public final File cacheDir;
    public final File lruFile;
    /**
     * Byte budget for the disk index, never above 64 MiB.
     */
    public final int diskCacheSize;
    /**
     * SaveToDiskTask executions from FetchEntryTask.onPostExecute are submitted to this queue.
     */
    public final WorkQueue diskQueue =

            new WorkQueue(1, "MapCacheManager_DISK");

    @SuppressLint("WrongThread")
    public MapCacheManager(Context context) {
        // The memory class is in MiB, so it is scaled to bytes; for example, 256 gives 268435456
        // bytes and a 64 MiB memory cache after the division by four.
        int memoryCacheSize = 1024 * 1024 *
                ((ActivityManager) Objects.requireNonNull(context.getSystemService(Context.ACTIVITY_SERVICE)))
                        .getMemoryClass();
        this.memoryCache = new BitmapLruCache(memoryCacheSize / 4);
        if(LLog.isDebug())
        LLog.debug("MapCacheManager", String.format(Locale.US, "MapCacheManager: Created memory cache with size: %.4f MiB", memoryCache.maxSize() / 1024.0 / 1024.0));
        this.cacheDir = new File(context.getCacheDir(), "lfw_maps");
        // The mkdirs result is ignored; a missing directory is caught later by the isDirectory
        // checks in doWork and doInBackground.
        if (!cacheDir.isDirectory())

            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();

        this.lruFile = new File(cacheDir, "lru.bin");

        // -1 marks "no quota known", both when the quota API is absent and when the lookup throws.
        long quota = -1L;
        if (CharConstants.hasCacheQuotaApi()) {

            StorageManager sm = Objects.requireNonNull(context.getSystemService(StorageManager.class));
            try {

                // Asks for the cache quota of the storage volume that holds cacheDir.
                quota = sm.getCacheQuotaBytes(sm.getUuidForPath(cacheDir));
            } catch (IOException ex) {

                ErrorReporter.reportException(
                        LogLevel.FILE_IO_EXCEPTION,
                        "MapCacheManager",
                        "MapCacheManager: ",
                        ex
                );
            }
        }

        // Falls back to a sixteenth of the free space; for example, 8 GiB free gives 512 MiB,
        // which the next line cuts to 64 MiB.
        if (quota == -1L)

            quota =

                    new StatFs(context.getCacheDir().getPath()).getAvailableBytes() / 16L;
        // Capping at 64 MiB (64 * 1024 * 1024) also keeps the int cast from overflowing.
        this.diskCacheSize = (int) Math.min(quota, 67108864L);
        if(LLog.isDebug())
        LLog.debug("MapCacheManager", String.format(Locale.US, "MapCacheManager: Created disk cache with size: %.3f MiB", diskCacheSize / 1024.0 / 1024.0));
    }

    /**
     * doWork returns a rebuilt FileLruCache or null, and onPostExecute casts that result,
     * replacing null with an empty index of diskCacheSize bytes.
     */
    public final static class LoadDiskCacheTask extends BackgroundTask.Simple {
        public final MapCacheManager manager;
        /**
         * Weak, so a finished load doesn't keep a dead listener alive; it must be set before
         * onPostExecute runs, or callback.get() throws.
         */
        public WeakReference<DiskCacheListener> callback;
        public LoadDiskCacheTask(MapCacheManager owner) {
            super();
            this.manager = owner;
        }

        /**
         * Cache files are named key@createdMillis, as SaveToDiskTask writes them, so the key is
         * everything before the first '@'; for example, "tile_5@123" gives "tile_5". lru.bin and
         * names without '@' (where substring gets -1 and throws) give null, so callers skip them.
         */
        public static String keyFromFile(File file) {
            String name = file.getName();
            if (TextUtils.equals("lru.bin", name)) return null;
            try {
                return name.substring(0, name.indexOf('@'));
            } catch (IndexOutOfBoundsException e) {
                LLog.report(new LRuntimeException("loadKeyFromFile: " + name, e));
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            FileLruCache diskCache = (FileLruCache) result;

            // Null means there was no index yet or it was unreadable, so the load still ends with
            // a usable, empty index.
            if (diskCache == null) {
                diskCache = new FileLruCache(manager.diskCacheSize);

                if(LLog.isDebug())
                LLog.debug("MapCacheManager", String.format(Locale.US, "onPostExecute: created disk cache with size: %.1f KiB", manager.diskCacheSize / 1024.0));
            }
            manager.diskCache = diskCache;
            // If the listener was collected, the index is still published; only the notification
            // is lost.
            DiskCacheListener cb = callback.get();
            if (cb != null) cb.onLoaded(manager);
            else LLog.warn("MapCacheManager", "onPostExecute: cache loaded, but the callback has gone");
        }

        @Override
        public final Object doWork() {
            synchronized (diskLock) {

                // Without lru.bin there is nothing to rebuild; returning null makes onPostExecute
                // start an empty index.
                if (!manager.cacheDir.isDirectory() || !manager.lruFile.exists()) {
                    LLog.info("MapCacheManager", "doInBackground: disk cache not created yet");



                    return null;
                }

                FileLruCache diskCache;
                try {
                    diskCache = (FileLruCache) LsonSerializer.deserialize(CharConstants.readFile(manager.lruFile),
                            Codecs.DEFAULT, FileLruCache::new);
                    try {
                        // Applies the current byte budget, which may differ from the one saved; an
                        // IllegalStateException here is treated like a corrupt index.
                        diskCache.resize(manager.diskCacheSize);
                    } catch (IllegalStateException e) {
                        throw new LException("Disk cache invalid", e);
                    }

                    // If the directory can't be listed, the deserialized index is used as is,
                    // without the scan below.
                    File[] files = manager.cacheDir.listFiles();
                    if (files == null) {
                        ErrorReporter.report(LogLevel.FILE_IO_EXCEPTION,
                                "MapCacheManager",
                                "doInBackground: couldn't list disk cache files");
                        return diskCache;
                    }

                    // Adds files that exist on disk but are missing from the saved index, for
                    // example when saving lru.bin failed after a file was written; if two files
                    // share a key, the first one listed wins.
                    for (File f : files) {
                        String k = keyFromFile(f);
                        if (k != null && !diskCache.containsKey(k))
                            diskCache.put(k, f);
                    }
                } catch (LException e) {

                    //noinspection ResultOfMethodCallIgnored
                    manager.lruFile.delete();
                    // lru.bin has just been deleted so the next load doesn't hit the same corrupt
                    // index; the image files stay, and returning null starts an empty index.
                    ErrorReporter.reportException(LogLevel.FILE_IO_EXCEPTION,
                            "MapCacheManager",
                            "doInBackground: disk cache broken",
                            e);
                    return null;
                } catch (IOException e) {
                    // A read failure keeps lru.bin for a later attempt and also starts with an
                    // empty index.
                    ErrorReporter.reportException(LogLevel.BROKEN_DATA,
                            "MapCacheManager",
                            "doInBackground: disk cache read failed",
                            e);
                    return null;
                }
                return diskCache;
            }
        }
    }

    /**
     * Static synchronized, so the three branches are chosen under the class lock. During a pending
     * load, the task's callback is replaced, so only the latest listener is notified. With the
     * load done, a CallbackRunnable is posted to the main handler. With no instance, an init
     * thread is started.
     */
    public static synchronized void obtainAsync(final Context ctx,
                                                final DiskCacheListener cb) {
        if (instance != null) {
            if (instance.diskCache == null) {
                Objects.requireNonNull(diskLoadTask).callback = new WeakReference<>(cb);
            } else {
                LApplication.mainHandler.post(new CallbackRunnable(cb, 0));
            }
            return;
        }

        Threads.start(new ContextCallbackRunnable(ctx, cb, 1),
                "MapCacheManager_init"
        );
    }

    /**
     * The maximum age is the larger of the backend's update interval and MIN_CACHE_AGE_MILLIS, or
     * the interval alone when skipMinAge is set; for example, 10 and 15 minutes give 15, or 10
     * with skipMinAge. The disk lookup runs on the calling thread and may give a null File.
     */
    public void requestMap(MapActivity.MapRequest req,
                           EntryCallback callback,
                           WorkQueue responderQueue) {

        new FetchEntryTask(this, callback,
                Math.max(req.backend.getBackendUpdateFrequencyMillis(), req.skipMinAge ?
                        0L :
                        MapActivity.MIN_CACHE_AGE_MILLIS), new Pair<>((File) diskCache.get(req.getKey()), req)).execute(responderQueue, null);
    }

    /**
     * Entries are tried in a fixed order: memory in onPreExecute, then the indexed disk file, then
     * the network; each step is used only if the previous one gave no result.
     */
    public static final class FetchEntryTask extends BackgroundTask<Void, EntryResult> {
        public final MapCacheManager manager;
        public final WeakReference<EntryCallback> callback;
        public final long   maxAgeMillis;
        public final Pair<File, MapActivity.MapRequest> entry;
        /**
         * Set only by onPreExecute on a fresh memory hit; doInBackground then returns it without
         * touching disk or network.
         */
        public EntryResult result;

        public FetchEntryTask(MapCacheManager owner,

                       EntryCallback callback,
                       long maxAgeMillis,
                       Pair<File, MapActivity.MapRequest> entry) {
            this.manager = owner;

            this.callback = new WeakReference<>(callback);
            this.maxAgeMillis = maxAgeMillis;
            this.entry = entry;
        }

        /**
         * The creation time comes from the digits after '@' in the file name, not from the file's
         * modification time, so age counts from the original download. Any parse, read or decode
         * failure is reported and gives null.
         */
        public static CachedBitmap loadFromFile(File file, int zoom) {
            try {
                String name = file.getName();
                long posted = Long.parseLong(name.substring(name.indexOf('@') + 1));
                byte[] data = CharConstants.readBytes(file);
                Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (b == null) throw new BrokenBitmapException();
                return new CachedBitmap(b, zoom, posted);
            } catch (NumberFormatException | IndexOutOfBoundsException | BrokenBitmapException e) {

                ErrorReporter.reportException(LogLevel.BROKEN_DATA,
                        "MapCacheManager",
                        "loadFile: ",
                        e
                );
            } catch (IOException e) {

                ErrorReporter.reportException(LogLevel.FILE_IO_EXCEPTION,
                        "MapCacheManager",
                        "loadFile: ",
                        e
                );
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            CachedBitmap b = manager.memoryCache.get(entry.second.getKey());
            // A stale memory entry is left in place and is overwritten when the re-fetched bitmap
            // is put.
            if (b != null && System.currentTimeMillis() - b.created < maxAgeMillis)
                result = new EntryResult(entry.second.getKey(),
                        b,
                        EntryResult.FETCHED_FROM_MEMORY);
        }

        @Override
        public final void onPostExecute(EntryResult result1) {

            // The value is null only when download failed; its source 0 then matches
            // FETCHED_FROM_REMOTE_HOST, but the null check keeps it out of both caches.
            CachedBitmap b = result1.value;

            if (b != null) {
                switch (result1.source) {

                    default:
                        LLog.report(new UnreachableStatementError(result1.source));
                        break;

                    // Only network results are written to disk, since disk results are already
                    // there and memory hits are already in memory.
                    case EntryResult.FETCHED_FROM_REMOTE_HOST:
                        manager.memoryCache.put(result1.key, b);
                        new SaveToDiskTask(manager).execute(

                                manager.diskQueue, new Pair<>(result1.key, b));
                        break;
                    case EntryResult.FETCHED_FROM_DISK:
                        manager.memoryCache.put(result1.key, b);
                        break;
                    case EntryResult.FETCHED_FROM_MEMORY:
                }
            }

            EntryCallback cb = callback.get();
            // The callback also receives null when nothing could be fetched.
            if (cb != null) cb.onFetched(b);
            else LLog.info("MapCacheManager", "onPostExecute: entry fetched, but the callback has gone");
        }

        @Override
        public final EntryResult doInBackground(Void ignored) {

            // Starts from the memory hit, if any, that onPreExecute recorded.
            EntryResult result = this.result;
            if(result == null) {
                if(LLog.isDebug())
                LLog.debug("MapCacheManager",
                        String.format("doInBackground: entry %s not present in memory; trying disk!",
                                entry.second.getKey()));
                // A null File means the disk index had no entry for this key.
                if(entry.first == null) {
                    LLog.info("MapCacheManager",
                            String.format("doInBackground: entry %s not present in disk; downloading!",
                                    entry.second.getKey()));
                    result = download();
                } else {
                    synchronized (diskLock) {
                        if (!manager.cacheDir.isDirectory()) {
                            LLog.warn("MapCacheManager", "doInBackground: cache not created yet");
                            result = download();
                        } else {
                            CachedBitmap b = loadFromFile(entry.first, entry.second.zoom);
                            if (b != null) {
                                // For example, with a 15-minute maximum, a file made 10 minutes
                                // ago is used and one made 20 minutes ago is downloaded again.
                                long age = System.currentTimeMillis() - b.created;
                                if (age >= maxAgeMillis) {
                                    LLog.info("MapCacheManager",
                                            String.format("doInBackground: entry %s present, but outdated (%s); downloading!",
                                                    entry.second.getKey(), Durations.format(age)));
                                    result = download();
                                } else result = new EntryResult(entry.second.getKey(),
                                        b,
                                        EntryResult.FETCHED_FROM_DISK);
                            }
                        }
                    }
                    // an unreadable cache file is replaced by a download made outside the disk lock
                    if (result == null) result = download();
                }
            }
            return result;
        }

        /**
         * Never returns null: an offline state, a failed request or undecodable data is reported
         * at its own log level, and the caller gets an EntryResult with a null value.
         */
        public final EntryResult download() {
            MapActivity.MapRequest request = entry.second;
            try {
                if (!StoreUrlBuilder.isOnline(LApplication.getInstance()))
                    throw new DisconnectedExcpetion();

                RequestGuard.beforeRequest(request.backend.getCode(), request.layer);
                HttpDownloader downloader = new HttpDownloader(request.getUrl());
                // the tag is only replaced when the downloader already carries one
                if (downloader.tag != null) downloader.tag = "MapCacheManager";
                byte[] data = downloader.download();
                Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (b != null) return new EntryResult(request.getKey(),
                        new CachedBitmap(b, entry.second.zoom),
                        EntryResult.FETCHED_FROM_REMOTE_HOST);
                else throw new BrokenBitmapException();
            } catch (DisconnectedExcpetion e3) {

                ErrorReporter.reportException(LogLevel.NO_NETWORK,
                        "MapCacheManager",
                        "downloadMap: ",
                        e3
                );
            } catch (BrokenBitmapException e2) {

                ErrorReporter.reportException(LogLevel.WEATHER_EXCEPTION,
                        "MapCacheManager",
                        "downloadMap: ",
                        e2
                );
            } catch (IOException e1) {
                ErrorReporter.reportException(LogLevel.NET_IO_EXCEPTION,
                        "MapCacheManager",
                        "downloadMap: ",
                        e1

                );
            }
            // Source 0 equals FETCHED_FROM_REMOTE_HOST; onPostExecute tells this failure apart
            // only by the null value.
            return new EntryResult(request.getKey(), null, 0);
        }
    }

    public interface EntryCallback {
        void onFetched(CachedBitmap result);
    }

    /**
     * Expects a Pair of key and CachedBitmap; the file name carries both, so keyFromFile and
     * loadFromFile can recover them without the index.
     */
    public static final class SaveToDiskTask extends BackgroundTask {
        public final MapCacheManager owner;

        public SaveToDiskTask(MapCacheManager owner) {
            this.owner = owner;
        }

        @Override
        public final Object doInBackground(Object o) {
            //noinspection unchecked
            Pair<String, CachedBitmap> pair = (Pair<String, CachedBitmap>) o;

            // For example, key "k" created at 12345 is written as "k@12345".
            File file = new File(owner.cacheDir, pair.first + "@" + pair.second.created);

            // drop the previous entry stored under this key
            FileLruCache diskCache = owner.diskCache;
            String key = pair.first;
            Object removed;
            // The old entry is removed directly from the map, so its size is subtracted and
            // entryRemoved gets a null replacement; the monitor covers only the map and size
            // update.
            synchronized (diskCache) {
                removed = diskCache.map.remove(key);
                if (removed != null) {
                    diskCache.size -= diskCache.safeSizeOf(key, removed);
                }
            }
            if (removed != null) {
                // entryRemoved is called after the monitor is released.
                diskCache.entryRemoved(key, removed, null);
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                Bitmap.CompressFormat format =

                        CharConstants.hasLosslessWebp() ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.WEBP;
                // Lossless WebP is used where available; quality 100 applies to the lossy
                // fallback.
                if (!pair.second.bitmap.compress(format, 100, fos))
                    throw new IOException("Couldn't save bitmap");
                fos.flush();
                // The index gains the file only after compression succeeded, then lru.bin is
                // rewritten; if that write fails, the next load's directory scan still picks the
                // file up.
                owner.diskCache.put(pair.first, file);
                CharConstants.writeFile(owner.lruFile,
                        LsonSerializer.serialize(owner.diskCache));
            } catch (IOException e) {
                ErrorReporter.reportException(LogLevel.FILE_IO_EXCEPTION,
                        "MapCacheManager",
                        "doInBackground: ",
                        e
                );
            }
            return null;
        }
    }

    public interface DiskCacheListener {
        void onLoaded(MapCacheManager manager);
    }

    /**
     * The source codes are private, so only code inside MapCacheManager can build or test them.
     */
    public static final class EntryResult {

        private static final int FETCHED_FROM_REMOTE_HOST = 0;
        private static final int FETCHED_FROM_DISK        = 1;
        private static final int FETCHED_FROM_MEMORY      = 2;
        public final String       key;
        public final CachedBitmap value;
        public final int           source;

        public EntryResult(String key, CachedBitmap value, int source) {
            this.key = key;
            this.value = value;
            this.source = source;
        }
    }

    /**
     * Subclasses IOException so that download can report the offline case at NO_NETWORK; Java
     * requires its catch to come before the general IOException catch.
     */
    public static class DisconnectedExcpetion extends IOException {
        private DisconnectedExcpetion() {
            super("Disconnected");
        }
    }

    /**
     * Thrown when decodeByteArray gives null; loadFromFile reports it as BROKEN_DATA, and download
     * reports it as WEATHER_EXCEPTION.
     */
    public static class BrokenBitmapException extends IOException {
        private BrokenBitmapException() {
            super("Invalid bitmap data");
        }
    }

    /**
     * created is in epoch milliseconds: a new download stamps the current time, and a disk load
     * takes it from the file name, so ages stay comparable.
     */
    public static final class CachedBitmap {
        public final Bitmap bitmap;
        public final int    zoom;
        public final long   created;

        public CachedBitmap(Bitmap bitmap, int zoom) {
            this.bitmap = bitmap;
            this.zoom = zoom;
            this.created = System.currentTimeMillis();
        }

        public CachedBitmap(Bitmap bitmap, int zoom, long created) {
            this.bitmap = bitmap;
            this.zoom = zoom;
            this.created = created;
        }
    }

    /**
     * Each level carries a fraction, from 0.75 down to 0, which getFactor reads.
     */
    public enum TrimLevel {
        TRIM_ELDEST(0.75),
        HALF(0.5),
        TRIM_MOST(0.2),
        LEAVE_ONLY_LATEST(0.05),
        PURGE_EVERYTHING(0);
        private final double mFactor;

        TrimLevel(double factor) {
            this.mFactor = factor;
        }

        @Override
        public String toString() {
            // Includes the constant name from super.toString, for example "TrimLevel{mFactor=0.5}
            // HALF".
            return "TrimLevel{" +
                    "mFactor=" + mFactor +
                    "} " + super.toString();
        }

        public static double getFactor(TrimLevel level) {
            return level.mFactor;
        }
    }
}
