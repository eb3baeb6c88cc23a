/*
 * Fetches a URL with an OkHttp GET that carries a User-Agent header. It reads the whole body into
 * memory and returns it decoded as UTF-8. Each call is timed by a Firebase HTTP metric and app
 * traces. The byte count is recorded per tag, and every failure is turned into a DownloadException
 * with a status or negative code.
 */
package app.util2

import app.log.Logger2
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URISyntaxException
import okhttp3.Request
import pl.bralavia.funnyweather.RemoteSettings
import pl.bralavia.funnyweather.TagUsageStore
import pl.bralavia.funnyweather.utils.Downloader.DownloadException

class TextDownloader(url: String) : pl.bralavia.funnyweather.utils.Downloader<String>(url) {

    /**
     * The client is picked once, at construction: a new client for each instance when the remote
     * flag is set, otherwise the companion's single shared client.
     */
    private val urlDownloader: UrlDownloader =
        UrlDownloader(
            this.url,
            if (RemoteSettings.OKHTTP_SEPARATE_CLIENTS.get()) createClient(16384) else sharedClient
        )

    init {
        // This runs after urlDownloader is built. download copies the value on each call, so
        // changes made after construction still apply.
        bufferSize = 262144
    }

    private companion object {
        private val sharedClient = pl.bralavia.funnyweather.utils.Downloader.createClient(16384)
    }

    /**
     * Stays 0 until a 2xx response has been read, then holds that response's code.
     */
    var responseCode = 0
        private set

    fun download(): String {
        urlDownloader.bufferSize = bufferSize
        urlDownloader.tag = tag ?: "Downloader"

        val networkMetric = FirebasePerformance.getInstance()
            .newHttpMetric(urlDownloader.url, FirebasePerformance.HttpMethod.GET)
        networkMetric.start()
        // Stopped at the first successful response; the finally block stops it on paths that never
        // got that far.
        val trace = AppUtils2.startTrace("Downloader", "openConnection")
        try {
            val requestBuilder = Request.Builder()
            requestBuilder.url(urlDownloader.url)
            requestBuilder.header("User-Agent", Downloader.userAgent)
            requestBuilder.get()
            val request = requestBuilder.build()

            // use closes the response. The lambda's value is the decoded string; a non-2xx code
            // throws with the body text and the code.
            val response = FirebasePerfOkHttpClient.execute(urlDownloader.httpClient.newCall(request)).use { response ->
                if (response.code in 200..299) {
                    // A 2xx response without a body fails with code -1.
                    val body = response.body
                        ?: throw DownloadException("No body", null, -1)

                    trace.stop()
                    val getInputStreamTrace =
                        AppUtils2.startTrace("Downloader", "getInputStream")
                    val bytes = body.byteStream().use { inStr ->
                        ByteArrayOutputStream().use { baos ->
                            getInputStreamTrace.stop()
                            val buffer = ByteArray(urlDownloader.bufferSize)
                            val readTrace = AppUtils2.startTrace("Downloader", "read")
                            var count = 0
                            var total = 0
                            while ((inStr.read(buffer, 0, buffer.size)
                                    .also { count = it }) != -1
                            ) {
                                baos.write(buffer, 0, count)
                                total += count
                                // Responses of 64 MiB or more are rejected
                                if (total >= 64 * 1024 * 1024) {
                                    throw DownloadException("Limit reached: ${total / 1024} kB")
                                }
                            }
                            readTrace.stop()
                            val bytes = baos.toByteArray()
                            networkMetric.setResponsePayloadSize(bytes.size.toLong())

                            TagUsageStore.addUsage(urlDownloader.tag, bytes.size.toLong())

                            // The status is stored only here, after the body has been fully read.
                            urlDownloader.statusCode = response.code
                            networkMetric.setHttpResponseCode(response.code)
                            bytes
                        }
                    }
                    responseCode = urlDownloader.statusCode
                    String(bytes, charset = Charsets.UTF_8)
                } else {
                    throw DownloadException(
                        "Unsuccessful response: ${AppUtils2.readResponseBody(response)}",
                        IOException("Response msg: ${response.message}; url: ${response.request.url}"),
                        response.code
                    )
                }
            }
            return response
        } catch (e: DownloadException) {
            // Caught first so that the broader branches below never wrap it a second time.
            throw e
        } catch (e: IOException) {
            // Carries whatever status code urlDownloader held when the I/O error happened.
            throw DownloadException(e.message, e, urlDownloader.statusCode)
        } catch (e: RuntimeException) {
            // Unexpected runtime errors are logged and get code -4; URI errors get -5.
            Logger2.logException(true, e)
            throw DownloadException("System error", e, -4)
        } catch (e: URISyntaxException) {
            throw DownloadException("System error", e, -5)
        } finally {
            trace.stop()
            networkMetric.stop()
        }
    }
}
