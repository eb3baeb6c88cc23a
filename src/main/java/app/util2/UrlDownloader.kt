package app.util2

import okhttp3.OkHttpClient as HttpClient

/**
 * httpClient comes from the caller, not from the client built below.
 */
class UrlDownloader(url: String, internal val httpClient: HttpClient) : Downloader(url) {
    companion object {
        init {
            // builds a client once when the class is loaded; the result is not kept
            Downloader.createClient(64 * 1024L)
        }
    }

}
