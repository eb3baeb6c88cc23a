package app.weather.forecast

import app.util4.UrlTemplate
import pl.bralavia.funnyweather.utils.Downloader.DownloadException
import java.net.HttpURLConnection
import java.util.NoSuchElementException

/**
 * Downloads from client and attempts to use the next API key if downloading gets rejected.
 * Also changes the API key in `UrlTemplate` of parent client as a result.
 */
class ApiKeyRetryClient(val apiKeyHolder: ApiKeyHolder, val client: DownloadReferenceAdapter) {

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
                return client.functionReference(urlTemplate.toString()).also { apiKeyHolder.markAccepted() }
            } catch (e: DownloadException) {
                val statusCode = e.httpResponse
                // Only 401 and 403 lead to a key change; any other status propagates.
                if (statusCode !in errorCodes) throw e

                try {
                    // Moves the holder to its next key while holding its lock.
                    // The next attempt builds its URL from the template, so it uses this key.
                    urlTemplate.apiKey = apiKeyHolder.nextKey()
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
