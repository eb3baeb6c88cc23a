/*
 * Bundles several callbacks behind one class; the constructor value kind decides what get and
 * construct return. The networking part runs a Volley Request over an instrumented
 * HttpURLConnection. performRequest merges the headers and applyMethod sets the verb, writing any
 * body through writeBody. toVolleyHeaders then turns the reply headers into Volley Header objects.
 * The class loading part works on a ClassLoader by reflection: it appends the parent folders of
 * given dex files to the loader's native library directory list and rebuilds its native path
 * elements, holding a lock on StringTruncator's class while it changes them.
 */
package app.network

import android.graphics.Path
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.core.AdLoadTracker
import app.core2.CoreHelpers
import app.data.CorruptionHandler
import app.dex.installDexPaths
import app.factory.ValueFactory
import androidx.core.provider.FontsContractCompat.FontInfo as FontFile
import app.geometry.Bound
import app.init.AppInitializer
import app.reflect.HashCombiner
import app.splitinstall.ClassLoaderHook
import app.splitinstall.ClassLoaderListener
import app.splitinstall.DexValidator
import app.startup.StartupHook
import app.storage.CacheCleaner
import app.text.StringTruncator
import app.values.SharedValues
import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.HttpResponse
import com.android.volley.toolbox.HurlStack
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.play.core.splitinstall.internal.zzbh
import com.google.android.play.core.splitinstall.internal.zzbl
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Field
import java.net.HttpURLConnection
import java.net.URL
import java.util.Arrays
import java.util.TreeMap
import java.util.TreeSet
import pl.bralavia.funnyweather.shared.R
import ui.tasks.ApacheLicense

/**
 * kind is fixed at construction and is read only by get (7 versus anything else) and construct
 * (12, 13 or anything else); every other method ignores it.
 */
class AppHelpers(
    @JvmField val kind: Int
) : Continuation<Any, Any>, ApacheLicense, CorruptionHandler, StartupHook,
    RewardItem, CacheCleaner, Preference.SummaryProvider<Preference>, DexValidator,
    ClassLoaderListener, ClassLoaderHook
{

    // Finds a static optimizedPathFor(File, File) on the runtime class of dexFileClass, calls it
    // with oldPath and file, and reports whether a file exists at the path it returns.
    override fun isOptimizedPathPresent(
        dexFileClass: Any,
        oldPath: File,
        file: File
    ): Boolean {
        val type = dexFileClass.javaClass
        val m = HashCombiner.findMethod(
            type,
            "optimizedPathFor",
            File::class.java,
            File::class.java
        )

        // The receiver passed to invoke is null because the method is static; any failure,
        // including a result that is not a String, is rethrown as zzbl naming the type, so callers
        // see a single exception kind.
        val path = try {
            String::class.java.cast(
                m.invoke(
                    null,
                    oldPath,
                    file
                )
            )
        } catch (e: Exception) {
            throw zzbl(
                "Failed to invoke static method optimizedPathFor on type $type",
                e
            )
        }
        return File(path).exists()
    }

    // kind 7 returns whatever SharedValues.instance holds; every other kind gets a new
    // ValueFactory(1) on each call.
    override fun get(): Any {
        return when (kind) {
            7 -> {
                SharedValues.instance
            }
            else -> {
                ValueFactory(1)
            }
        }
    }

    // Runs the request synchronously and returns the status and headers, plus a body stream when
    // one is expected; in that case the connection is left open so the stream can still be read.
    @Throws(IOException::class)
    fun performRequest(
        request: Request<*>,
        map: Map<String, String>
    ): HttpResponse {
        val url = request.url
        // Headers from map go in first so that request.headers wins on a shared key, e.g. map
        // {Accept: a} and request {Accept: b} sends Accept: b.
        val headers = HashMap<String, String>()
        headers.putAll(map)
        headers.putAll(request.headers)

        val parsedUrl = URL(url)
        // FirebasePerfUrlConnection.instrument wraps the connection for Firebase Performance
        // tracing; the cast expects an http or https URL.
        val connection = (FirebasePerfUrlConnection.instrument(
            parsedUrl.openConnection()
        ) as HttpURLConnection).also {
            // Redirect following copies the process-wide HttpURLConnection default, one timeout
            // value covers both connecting and reading, and caching is off so each call reaches
            // the network.
            it.instanceFollowRedirects = HttpURLConnection.getFollowRedirects()
            it.connectTimeout = request.timeoutMs
            it.readTimeout = request.timeoutMs
            it.useCaches = false
            it.doInput = true
        }

        if ("https" == parsedUrl.protocol) {

        }

        // Set only when a body stream is returned, so the finally block keeps that connection
        // open; every other path, including a thrown exception, disconnects.
        var keepConnectionOpen = false
        return try {
            for (headerName in headers.keys) {
                connection.setRequestProperty(
                    headerName, headers[headerName]
                )
            }
            applyMethod(connection, request)
            // Reading responseCode sends the request and blocks until the status line arrives, so
            // headers, verb and body must all be set before this point.
            val responseCode = connection.responseCode
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw IOException("Could not retrieve response code from HttpUrlConnection.")
            }
            // A body is attached unless the method is HEAD (4) or the status is 1xx, 204 or 304,
            // which carry none; e.g. a GET answered 200 returns a stream and contentLength, while
            // a GET answered 304 returns length -1 and a null stream.
            if (!(request.method == 4 || 100 <= responseCode && responseCode < 200
                        || responseCode == 204 || responseCode == 304))
            {
                keepConnectionOpen = true
                HttpResponse(
                    responseCode,
                    toVolleyHeaders(connection.headerFields),
                    connection.contentLength,
                    HurlStack.UrlConnectionInputStream(connection)
                )
            } else {
                HttpResponse(
                    responseCode,
                    toVolleyHeaders(connection.headerFields),
                    -1,
                    null
                )
            }
        } finally {
            if (!keepConnectionOpen) {
                connection.disconnect()
            }
        }
    }

    companion object {

        /**
         * Process-wide slots held in the companion; both start null.
         */
        @JvmField
        var defaultInstance: AppHelpers? = null

        @JvmField
        var altInstance: AppHelpers? = null

        // setTextOrHide(view, text, color) moved to app.core2.TextViews.

        @JvmStatic
        @Throws(IOException::class)
        fun writeBody(
            connection: HttpURLConnection,
            request: Request<*>,
            body: ByteArray
        ) {
            // doOutput must be true before outputStream is requested, or the connection would not
            // accept a body.
            connection.doOutput = true
            // A Content-Type already set from the request headers is kept; the request's
            // bodyContentType is used only when none is present.
            if (!connection.requestProperties.containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", request.bodyContentType)
            }
            // Closing the stream after the write ends the request body before the response is
            // read.
            DataOutputStream(connection.outputStream).apply {
                write(body)
                close()
            }
        }

        /**
         * Flattens the multi-valued header map into one Header per value, so {Set-Cookie: [a, b]}
         * becomes two entries; the null key, which HttpURLConnection uses for the status line, is
         * skipped.
         */
        @JvmStatic
        fun toVolleyHeaders(UrlHeaders: Map<String?, List<String>>): ArrayList<Header> {
            val headers = ArrayList<Header>(UrlHeaders.size)
            for ((key, value) in UrlHeaders.entries) {
                if (key != null) {
                    for (headerValue in value) {
                        headers.add(Header(key, headerValue))
                    }
                }
            }
            return headers
        }

        /**
         * Builds an open Path holding a single straight segment from (x1, y1) to (x2, y2).
         */
        @JvmStatic
        fun makePath(x1 : Float, y1: Float, x2: Float, y2: Float) : Path {
            return Path().apply {
                moveTo(x1, y1)
                lineTo(x2, y2)
            }
        }

        /**
         * Maps Volley's numeric method codes to HTTP verbs and writes a body for the verbs that
         * take one; it has to run before the response is read, since the verb and body cannot
         * change once the request is sent.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun applyMethod(
            connection: HttpURLConnection,
            request: Request<*>
        ) {
            when (request.method) {
                -1 -> {
                    // Code -1 switches to POST only when postBody is non-null; otherwise
                    // requestMethod stays at HttpURLConnection's default of GET.
                    val postBody = request.postBody
                    if (postBody != null) {
                        connection.requestMethod = "POST"
                        writeBody(
                            connection = connection,
                            request = request,
                            body = postBody
                        )
                    }
                }
                0 -> {
                    connection.requestMethod = "GET"
                }
                1 -> {
                    connection.requestMethod = "POST"
                    // A null body sends the verb with no payload, and writeBody is not called, so
                    // no Content-Type is added here.
                    request.body?.let {
                        writeBody(
                            connection = connection,
                            request = request,
                            body = it
                        )
                    }
                }
                2 -> {
                    connection.requestMethod = "PUT"
                    request.body?.let {
                        writeBody(
                            connection = connection,
                            request = request,
                            body = it
                        )
                    }
                }
                3 -> {
                    connection.requestMethod = "DELETE"
                }
                4 -> {
                    connection.requestMethod = "HEAD"
                }
                5 -> {
                    connection.requestMethod = "OPTIONS"
                }
                6 -> {
                    connection.requestMethod = "TRACE"
                }
                7 -> {
                    connection.requestMethod = "PATCH"
                    request.body?.let {
                        writeBody(
                            connection = connection,
                            request = request,
                            body = it
                        )
                    }
                }
                else -> {
                    // Any code outside -1..7 fails here, before anything is sent.
                    throw IllegalStateException("Unknown method type.")
                }
            }
        }

        /**
         * Returns at once for an empty set; otherwise every entry must be non-null, since its
         * parent folder is taken through !!.
         */
        @JvmStatic
        fun installNativeLibraryDirs(
            loader: ClassLoader,
            dexPaths: HashSet<File?>,
            hook: ClassLoaderHook
        ) {
            when {
                dexPaths.isEmpty() -> return
                else -> {
                    // Parent folders are gathered in a set, so several dex files in one folder add
                    // it only once; e.g. /a/x.dex, /a/y.dex and /b/z.dex give {/a, /b}.
                    val nativeLibraryDirectories: HashSet<File?> = HashSet()
                    val iterator: Iterator<File?> = dexPaths.iterator()
                    while (iterator.hasNext()) {
                        val libraryDirectory = iterator.next()!!.parentFile
                        nativeLibraryDirectories.add(libraryDirectory)
                    }

                    // pathList is read from the loader by reflection; a failure to read it is
                    // rethrown as zzbl naming the field and the loader type.
                    val pathListField: Field = HashCombiner.findField(loader, "pathList")
                    val pathList: Any = try {
                        Any::class.java.cast(pathListField.get(loader))
                    } catch (e: Exception) {
                        throw zzbl(
                            "Failed to get value of field ${pathListField.name} of type " +
                                    "${loader.javaClass.name} on object of type ${Any::class.java.name}",
                            e
                        )
                    }
                    val libraryDirectoriesField: Field = HashCombiner.findField(
                        pathList, "nativeLibraryDirectories"
                    )
                    // AdLoadTracker receives the pathList, the nativeLibraryDirectories field and
                    // the expected type MutableList, and is used below to read and write that
                    // list.
                    val directoriesAccessor = AdLoadTracker(
                        pathList,
                        libraryDirectoriesField, MutableList::class.java, 23
                    )
                    // Under the class lock the current list is copied, folders already listed are
                    // dropped from the new set, the rest are appended and the copy is written
                    // back; continuing the example, if /a is already listed only /b is appended,
                    // and nativeLibraryDirectories then holds just {/b}.
                    synchronized(StringTruncator::class.java) {
                        @Suppress("UNCHECKED_CAST")
                        val libraryDirectories: ArrayList<File?> =
                            ArrayList(directoriesAccessor.read() as Collection<File?>)
                        nativeLibraryDirectories.removeAll(libraryDirectories)
                        libraryDirectories.addAll(nativeLibraryDirectories)
                        directoriesAccessor.write(libraryDirectories)
                    }

                    // Only the newly added folders go to the hook, along with a list that it can
                    // fill with I/O failures instead of throwing.
                    val noSuchFileExceptions: ArrayList<IOException> = ArrayList()
                    val pathElements = hook.makePathElements(
                        pathList,
                        ArrayList(nativeLibraryDirectories),
                        noSuchFileExceptions
                    )

                    // All collected IOExceptions are attached to one zzbh as suppressed exceptions
                    // through reflection; a failure to attach one is ignored, so the zzbh is still
                    // thrown.
                    if (noSuchFileExceptions.isNotEmpty()) {
                        val suppressedException = zzbh("Error in makePathElements")
                        for (cause: IOException in noSuchFileExceptions) {
                            try {
                                Throwable::class.java
                                    .getDeclaredMethod("addSuppressed", Throwable::class.java)
                                    .invoke(suppressedException, cause)
                            } catch (e: Exception) {
                                // Attaching the cause is best effort.
                            }
                        }
                        throw suppressedException
                    }
                    // The new path elements reach setAll on the nativeLibraryPathElements wrapper
                    // only when nothing was collected, under the same lock as the directory
                    // update; a null array from the hook fails at !!.
                    synchronized(StringTruncator::class.java) {
                        HashCombiner.wrapField(
                            pathList,
                            "nativeLibraryPathElements", Any::class.java
                        ).setAll(Arrays.asList(*pathElements!!))
                    }
                }
            }
        }
    }

    // kind 12 gives a new TreeSet, 13 a new ArrayList and any other kind a new TreeMap; the sorted
    // types use natural ordering, so their elements or keys must be Comparable.
    override fun construct(): Any {
        return when (kind) {
            12 -> TreeSet<Any>()
            13 -> ArrayList<Any>()
            else -> TreeMap<Any?, Any?>()
        }
    }

    // Returns the italic flag of a FontsContractCompat.FontInfo; null or any other type fails the
    // cast.
    fun extractFlag(t: Any?): Boolean {
        return (t as FontFile).isItalic
    }

    // Calls the dexPathList's own makePathElements(List) by reflection with files and returns its
    // array or null; noSuchFileExceptions is not passed to that call.
    override fun makePathElements(
        dexPathList: Any,
        files: ArrayList<*>,
        noSuchFileExceptions: ArrayList<*>
    ): Array<Any>? {
        @Suppress("UNCHECKED_CAST")
        return HashCombiner.invokeMethod(
            dexPathList,
            "makePathElements",
            Array<Any>::class.java,
            List::class.java,
            files
        ) as Array<Any>?
    }

    // Returns the weight of a FontInfo, under the same cast rule as extractFlag.
    fun extractCode(t: Any?): Int {
        return (t as FontFile).weight
    }

    override fun reportError(intent: Int, value: Serializable?) {
        if (intent == 6 || intent == 7 || intent == 8) {
            // These codes carry a Throwable payload.
            val error = value as Throwable
        }
    }

    override fun getType(): String {
        return ""
    }

    override fun getAmount(): Int {
        return 1
    }

    override fun isAcceptable(item: Any?): Boolean {
        return true
    }

    // Delegates to installNativeLibraryDirs with a CoreHelpers(28) as the hook that builds the
    // path elements.
    override fun installDexDirs(loader: ClassLoader, dexPaths: HashSet<File?>) {
        installNativeLibraryDirs(
            loader = loader,
            dexPaths = dexPaths,
            hook = CoreHelpers(28)
        )
    }

    // Delegates to installDexPaths with the "zip" label, an AppInitializer(28) and a new
    // AppHelpers(27); verify is passed through and the result is returned unchanged.
    override fun installZipDexes(
        loader: ClassLoader,
        dexFile: File,
        file: File,
        verify: Boolean
    ): Boolean {
        return installDexPaths(
            loader,
            dexFile,
            file,
            verify,
            AppInitializer(28),
            "zip",
            AppHelpers(27)
        )
    }

    // Shows the not_set string when the EditTextPreference text is null or empty, and the text
    // itself otherwise; any other Preference type fails the cast.
    override fun provideSummary(preference: Preference): CharSequence? {
        val editTextPreference = preference as EditTextPreference
        return if (TextUtils.isEmpty(editTextPreference.text)) {
            editTextPreference.context.getString(R.string.not_set)
        } else {
            editTextPreference.text
        }
    }

    // The task's outcome is not read; this continuation returns null for every task.
    override fun then(task: Task<Any>): Any? {
        return null
    }

    // Builds an instance with kind 2; start and end are not stored.
    constructor(start: Bound, end: Bound) : this(2) {
        if (!(0.0f <= 0.0f)) {
            throw IllegalArgumentException()
        }
    }
}
