/*
 * Sends synchronous JSON GET and POST requests to a configured server and wraps every outcome in a
 * Try. Each public call builds its URL from baseUrl and passes the request through
 * configureForZalbeto for API key, correlation ID, content type and timeouts. It then runs the
 * request, logs the URL and correlation ID, and routes Fuel's Result either to handleError or to
 * Gson decoding. POST bodies are gzip-compressed before those headers are added.
 */
package com.zalbeto.android.core.api

import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.services.ZalbetoLogger
import com.zalbeto.shadow.arrow.core.Try
import com.zalbeto.shadow.com.github.kittinunf.fuel.android.core.Json
import com.zalbeto.shadow.com.github.kittinunf.fuel.android.extension.responseJson
import com.zalbeto.shadow.com.github.kittinunf.fuel.core.FuelError
import com.zalbeto.shadow.com.github.kittinunf.fuel.core.Request
import com.zalbeto.shadow.com.github.kittinunf.fuel.core.Response
import com.zalbeto.shadow.com.github.kittinunf.fuel.httpGet
import com.zalbeto.shadow.com.github.kittinunf.fuel.httpPost
import com.zalbeto.shadow.com.github.kittinunf.result.Result
import com.zalbeto.shadow.com.google.gson.Gson
import com.zalbeto.shadow.com.google.gson.JsonElement

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.UUID
import java.util.zip.GZIPOutputStream

class ApiClient(
        private val config: ZalbetoConfiguration,
        private val logger: ZalbetoLogger) {

    /**
     * The gzipped bytes are copied out and attached inside `use`, so the in-memory buffer is
     * closed only after the request already holds them.
     */
    private fun compressedBody(request: Request, body: String, charset: Charset): Request {
        ByteArrayOutputStream(body.length).use {
            GZIPOutputStream(it).apply {
                this.write(body.toByteArray(charset))
                // Closing the gzip stream flushes the remaining compressed data and its trailer;
                // reading the buffer before this would give an incomplete stream.
                this.close()
            }
            return request.header("Content-Encoding" to "gzip").body(it.toByteArray())
        }
    }

    /**
     * Every request gets a fresh random correlation ID. The same configured timeout, converted to
     * whole milliseconds, is applied to both connecting and reading.
     */
    private fun configureForZalbeto(request: Request): Request {
        return request.header(API_KEY_HEADER to config.apiKey(),
                CID_HEADER to UUID.randomUUID(),
                CONTENT_TYPE_HEADER to "application/json; charset=${DEFAULT_CHARSET.name().toLowerCase()}")
                .timeout(config.apiConnectionTimeout().inMilliseconds.longValue.toInt())
                .timeoutRead(config.apiConnectionTimeout().inMilliseconds.longValue.toInt())

    }

    /**
     * One trailing slash is stripped so url() joins with exactly one slash, e.g. base "host/" plus
     * endpoint "a" gives "host/a".
     */
    private val baseUrl = config.serverOverrideAddress().removeSuffix("/")

    /**
     * A 404 is logged only at debug level as an empty answer, and any other failure is logged as
     * an error; both return a Failure wrapping the FuelError.
     */
    private fun handleError(e: FuelError): Try<Nothing> {
        if (e.response.statusCode == NOT_FOUND) {
            logger.d(TAG, "Server had nothing to say to me ;(")
        } else {
            logger.e(TAG, "Error: ${e.message}", e.exception)
        }
        return Try.Failure<Nothing>(e)
    }

    /**
     * Builds a function that logs the raw body and parses it into c with a new Gson; a parse
     * exception becomes a Failure instead of being thrown.
     */
    private fun <A> handleSuccess(response: Response, c: Class<A>): (String) -> Try<A> = { json ->
        logSuccess(json, response)
        Try {
            Gson().fromJson(json, c)
        }
    }

    private fun logSuccess(json: String, response: Response) {
        logger.d(TAG, "Success: $json\n${response}")
    }

    /**
     * Query params are attached by httpGet, the call blocks until the response arrives, and the
     * body string is decoded into clazz.
     */
    fun <A : Any?> get(endpoint: String,
                       clazz: Class<A>,
                       params: List<Pair<String, Any?>> = listOf()): Try<A> {
        val url = url(endpoint)
        val request: Request = configureForZalbeto(url.httpGet(params))
        val (_, response, result) = request.responseString()
        logger.d(TAG, "GET: ${url}")
        // The correlation ID is read back from the configured request, so the log shows the value
        // actually sent.
        logger.d(TAG, "CID: ${request.headers[CID_HEADER]}")
        return when (result) {
            is Result.Failure ->
                handleError(result.error)
            is Result.Success ->
                handleSuccess(response, clazz)(result.value)
        }
    }

    /**
     * Like get, but returns Fuel's Json wrapper without Gson decoding, so a successful response
     * always yields a Success.
     */
    fun getJson(endpoint: String,
                params: List<Pair<String, Any?>> = listOf()): Try<Json> {
        val url = url(endpoint)
        val request: Request = configureForZalbeto(url.httpGet(params))
        val (_, response, result) = request.responseJson()
        logger.d(TAG, "GET: ${url}")
        logger.d(TAG, "CID: ${request.headers[CID_HEADER]}")
        return when (result) {
            is Result.Failure ->
                handleError(result.error)
            is Result.Success -> {
                val json = result.value
                logSuccess(json.toString(), response)
                Try { json }
            }
        }
    }

    fun <A : Any?> post(json: JsonElement,
                        endpoint: String,
                        clazz: Class<A>): Try<A> {
        val url = url(endpoint)
        // Compression happens first, then configureForZalbeto adds its headers, so the sent
        // request carries the gzip encoding plus the JSON content type.
        val request = configureForZalbeto(compressedBody(url.httpPost(), json.toString(), DEFAULT_CHARSET))
        val (_, response, result) = request.responseString()
        logger.d(TAG, "POST: ${url}: ${json}")
        logger.d(TAG, "CID: ${request.headers[CID_HEADER]}")
        return when (result) {
            is Result.Failure ->
                handleError(result.error)
            is Result.Success ->
                handleSuccess(response, clazz)(result.value)
        }
    }

    /**
     * The endpoint is appended verbatim; callers must encode path segments themselves.
     */
    fun url(endpoint: String): String {
        return "$baseUrl/${endpoint}"
    }

    companion object {
        private const val TAG = "ApiClient"
        private const val NOT_FOUND = 404
        private const val API_KEY_HEADER : String = "X-Api-Key"
        private const val CID_HEADER : String = "X-Correlation-Id"
        private const val CONTENT_TYPE_HEADER : String = "Content-Type"
        private val DEFAULT_CHARSET = Charsets.UTF_8
    }
}
