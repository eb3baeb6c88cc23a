package app.weather.forecast

import app.util4.ApiKeySource
import app.util4.UrlTemplate
import com.google.android.material.textfield.L
import pl.bralavia.funnyweather.ApiKeyFactory
import pl.bralavia.funnyweather.utils.Downloader.DownloadException
import java.net.HttpURLConnection
import java.util.NoSuchElementException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Downloads from client and attempts to use the next API key if downloading gets rejected.
 * Also changes the API key in `UrlTemplate` of parent client as a result.
 */
class ApiKeyRetryClient(val apiKeyHolder: L, val client: DownloadReferenceAdapter) {

    companion object {
        /** Status codes corresponding to invalid API keys. */
        val INVALID_API_KEY_CODES = setOf(
            HttpURLConnection.HTTP_UNAUTHORIZED,
            HttpURLConnection.HTTP_FORBIDDEN,
        )
    }

    val errorCodes = INVALID_API_KEY_CODES

    fun fetchWithKeyRetry(urlTemplate: UrlTemplate): String {
        // Repeats with each new key until a download succeeds or an error is thrown.
        while (true) {
            try {
                return client.provider.download(urlTemplate.toString())
            } catch (e: DownloadException) {
                val statusCode = e.code
                // Only 401 and 403 lead to a key change; any other status propagates.
                if (statusCode !in errorCodes) throw e

                try {
                    // Moves the holder to its next key while holding its lock.
                    val lock = apiKeyHolder.c as ReentrantLock
                    // The next attempt builds its URL from the template, so it uses this key.
                    urlTemplate.apiKey = lock.withLock {
                        apiKeyHolder.a()
                        ((apiKeyHolder.b as Array<ApiKeySource>)[apiKeyHolder.a] as ApiKeyFactory).keySupplier.invoke() as String
                    }
                } catch (e1: NoSuchElementException) {
                    // The caller gets the download error with its status code, with the key
                    // failure attached.
                    e.addSuppressed(e1)
                    throw e
                }
            }
        }
    }
}
