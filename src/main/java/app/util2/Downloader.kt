/*
 * Holds a URL with a prebuilt OkHttp GET request plus per-download settings for subclasses. The
 * companion builds the user agent and creates clients whose connect and write timeouts are fixed
 * offsets, whose pings follow a billing flag, and whose DNS goes through ThreadedDnsResolver.
 */
package app.util2

import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request as HttpRequest
import pl.bralavia.funnyweather.BillingFlags
import common.ErrorMessages
import java.util.concurrent.TimeUnit

abstract class Downloader(url: String) {
    val url: String
    val request: HttpRequest
    var timeout: Int = 0
    var bufferSize: Int = 128 * 1024
    var tag: String = "Downloader"

    /** HTTP status of the last completed download; 0 before any. */
    var statusCode: Int = 0

    init {
        val b = HttpRequest.Builder()
        b.url(url)
        this.url = url
        // OkHttp's builder throws IllegalArgumentException for a malformed URL, so construction
        // fails before the fields are used.
        this.request = b.build()
    }
    companion object {
        /**
         * Joins a fixed app identifier with the platform's http.agent property.
         */
        val userAgent = ErrorMessages.combine(
            "com.example.funnyweather.release/15.15 (20240829 16:32)-release ",
            System.getProperty("http.agent"),
        )

        fun createClient(_timeout: Long): HttpClient {
            val builder = HttpClient.Builder()
            val timeout = _timeout
            // Connect timeout is 8*1024 = 8192 ms, whatever the timeout argument is.
            builder.connectTimeout(8 * 1024.toLong(), TimeUnit.MILLISECONDS)
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS)
            // For example, a timeout of 65536 gives a write timeout of 65536 + 24640 = 90176 ms.
            builder.writeTimeout(timeout + 24 * 1024 + 64, TimeUnit.MILLISECONDS)
            // The interval is 4 seconds when the flag is enabled; 0 turns off OkHttp's pings.
            builder.pingInterval(if (BillingFlags.OKHTTP_PING.isEnabled()) 4.toLong() else 0, TimeUnit.SECONDS)
            builder.dns(ThreadedDnsResolver)
            return builder.build()
        }
    }


}
