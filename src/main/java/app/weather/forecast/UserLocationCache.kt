package app.weather.forecast

import logging.ErrorType
import reporting.ErrorReporter
import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.util4.AppUtils2 as FileUtils
import java.io.File
import pl.bralavia.funnyweather.llocation.LLocation
import java.io.IOException
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.support.LApplication

/**
 * A cached value of the user's last used location, persisted in the app's file storage.
 */
object UserLocationCache {
    val lock = ReentrantLock()
    private val sync: Condition = lock.newCondition()

    var cache: LocationCodeCache? = null
    val store = File(LApplication.instance.cacheDir, "cloudsUserLocation~v2.json")
    private val state = "UserLocationCache"

    /**
     * Waits until `cache` has been set and returns it, so callers can treat it as non-nullable.
     */
    fun awaitCache(): LocationCodeCache {
        lock.withLock {
            var current = cache
            while (current == null) {
                try {
                    // await releases the lock, so readFromStore can take it and set the cache.
                    sync.await()
                } catch (e: InterruptedException) {
                    // Interrupts are ignored; keep waiting for the cache.
                }
                current = cache
            }
            return current
        }
    }

    fun persist(){
        try {
            FileUtils.writeText(store, FutureUtils.serializeNonNull(awaitCache()))
        } catch (e: IOException) {
            // Write failures are reported, not thrown; the in-memory cache keeps the update.
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, state, "persist: ", e)
        }
    }

    /**
     * Stores the user's location in the cache and writes the cache to the app's file storage.
     */
    fun saveUserLocation(userLocation: LLocation, l: StationData)= lock.withLock {
        awaitCache().putEntry(userLocation, l)
        // The lock is reentrant, so awaitCache inside persist does not block here.
        persist()
    }

    fun readFromStore() = lock.withLock {
        if (cache != null) return@withLock
        try{
            // A missing file yields an empty cache; a parsed one is trimmed to the 64-entry cap.
            cache = if (!store.exists()) LocationCodeCache() else LocationCodeCache(LsonObject(JSONObject(FileUtils.readFileText(store)))).apply { trimToSize(64) }
        } catch (e: Throwable) { when (e){
            is IOException, is JSONException -> ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, state, "readFromStore: ", e)
            else -> throw e
        } } finally {
            // Runs even when an error is rethrown, so awaitCache callers always wake to a non-null
            // cache.
            if (cache == null) cache = LocationCodeCache()
            sync.signalAll()
        }
    }
}
