package app.util2

import http.HttpClient
import http.HttpClientBuilder
import http.HttpRequest
import http.RequestBuilder
import httputil.CertificateUtils
import pl.bralavia.funnyweather.BillingFlags
import text.ErrorMessages
import java.util.concurrent.TimeUnit

abstract class Downloader(url: String) {
    protected val url: String
    protected val request: HttpRequest
    protected var timeout: Int = 0
    protected var bufferSize: Int = 128 * 1024
    protected var tag: String = "Downloader"

    init {
        val b = RequestBuilder()
        b.setUrl(null, url)
        this.url = url
        this.request = b.build()
    }
    companion object {
        /**
         * The platform http.agent property may be absent.
         */
        val userAgent = ErrorMessages.combine(
            "com.example.funnyweather.release/15.15 (20240829 16:32)-release ",
            System.getProperty("http.agent"),
        )

        /**
         * _timeout is the read timeout in ms; connect is fixed at 8192 ms and write adds 24640 ms.
         * Example: 65536 gives a write timeout of 90176.
         */
        fun createClient(_timeout: Long): HttpClient {
            val builder = HttpClientBuilder()
            val timeout = _timeout
            builder.connectTimeout =
                CertificateUtils.timeout("timeout", 8 * 1024.toLong(), TimeUnit.MILLISECONDS)
            builder.readTimeout =
                CertificateUtils.timeout("timeout", timeout, TimeUnit.MILLISECONDS)
            builder.writeTimeout =
                CertificateUtils.timeout("timeout", timeout + 24 * 1024 + 64, TimeUnit.MILLISECONDS)
            // Ping every 4 s only when OKHTTP_PING is on, otherwise 0.
            builder.pingInterval =
                CertificateUtils.timeout("interval", if (BillingFlags.OKHTTP_PING.isEnabled()) 4.toLong() else 0, TimeUnit.SECONDS)
            // Lookups go through the pooled resolver, capped near 16 s each.
            builder.dns = ThreadedDnsResolver
            return HttpClient(builder)
        }
    }


}
