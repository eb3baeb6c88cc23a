/*
 * Static helpers, exposed to Java through @JvmStatic on the companion of an abstract callback
 * base, cover several areas: adding a dex file to a class loader's element array by reflection,
 * wrapping sockets and streams in buffered sources and sinks, validating and building HTTP
 * headers, running a coroutine block in place, resolving theme attributes, and caching widget
 * state. The helpers keep no mutable state of their own. loadWidgetState and saveWidgetState are
 * linked only through the file wdgt_srl.txt in the cache directory. headersOf trims its arguments
 * first and then passes each name and value pair through checkHeaderName and checkHeaderValue.
 */
package app.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.concurrent.futures.H_2
import androidx.concurrent.futures.J_2
import androidx.concurrent.futures.K_2
import app.futures.support.FutureUtils
import app.futures.support.DeferredFutureCompleter
import app.init.AppInitializer
import app.threadcontext.Coroutine
import app.work.CompletionHandler
import app.work.DeferredValue
import app.work.Failure
import app.work.JobStates
import com.google.android.play.core.splitinstall.internal.zzbh
import com.google.android.play.core.splitinstall.internal.zzbl
import http.Headers
import httputil.CertificateUtils
import database.DatabaseRef
import dex.ClassLoaderListener
import dex.DexValidator
import reporting.ErrorReporter
import logging.LogLevel
import reflection.HashCombiner
import parsing.TimeZones
import files.FileHelper
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.LFWidgetWeather as WidgetData
import pl.bralavia.funnyweather.support.WidgetSerializer
import streams.BufferedSource
import streams.Buffer2
import streams.NetLog
import streams.RawSink
import streams.RawSource
import streams.RealBufferedSink
import streams.RealBufferedSource
import streams.SocketIo
import streams.SocketSink
import streams.StreamSink
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.util.Collections
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.json.JSONException

abstract class AppHelpers : ClassLoaderListener {
    /**
     * Hook with an empty default, so only subclasses that react to the flag override it; the other
     * callbacks must be implemented.
     */
    open fun onFlagChanged(flag: Boolean) {}
    abstract fun onReady()
    abstract fun onError(code: Int)
    abstract fun onEnabled(enabled : Boolean)
    abstract fun onStop()

    companion object {
        // Adds the dex file to the class loader's dex elements unless it is already there.
        @JvmStatic
        fun installDexPaths(
            classLoader: ClassLoader?,
            optimizedDir: File?,
            dexFile: File?,
            sharedPrefs: Boolean,
            logger: AppInitializer?,
            fieldName: String,
            validator: DexValidator?,
        ): Boolean {

            // Collects IOExceptions reported while the new elements are built; if the list is not
            // empty after the merge, the method throws a zzbh.
            val suppressedExceptions = ArrayList<IOException>()
            // Reads the loader's pathList field reflectively; any failure from get is rethrown as
            // zzbl carrying the field and class names.
            val pathListField = HashCombiner.findField(classLoader, "pathList")
            val pathList = try {
                pathListField.get(classLoader)
            } catch (e: java.lang.Exception) {
                throw zzbl(
                    ("Failed to get value of field " + pathListField.name + " of type " + classLoader!!.javaClass.name +
                            " on object of type " + Any::class.java.name), e
                )
            }
            val dexElements = HashCombiner.findArrayField(
                /* obj = */ pathList,
                fieldName = "dexElements",
                elementType = Any::class.java
            )
            val elementsList = listOf<Any?>(*dexElements.values())
            // Each element's File comes from the field named by fieldName, so the caller chooses
            // which field is compared; an element whose field holds null maps to null.
            val filesList = elementsList.map { element ->
                val field = HashCombiner.findField(element, fieldName)
                try {
                    field.get(element) as File?
                } catch (e: java.lang.Exception) {
                    throw zzbl("Failed to get value of field ${field.name} of type" +
                            " ${element?.javaClass?.name} on object of type ${File::class.java.name}", e)
                }
            }

            // Checked in order: true if the dex file is already listed, so it is never added
            // twice; false when sharedPrefs is false and the validator rejects the file; otherwise
            // new elements are built and stored.
            return when {
                filesList.contains(dexFile) -> true
                !sharedPrefs && !validator!!.validate(pathList, dexFile, optimizedDir) -> {
                    ("Should be optimized $dexFile")
                    false
                }
                else -> {
                    // The builder gets a one-item list holding only dexFile, plus the list that
                    // gathers exceptions.
                    val newElements = logger!!.makeDexPathElements(
                        pathList,
                        ArrayList(Collections.singleton(dexFile)),
                        optimizedDir,
                        suppressedExceptions
                    )
                    dexElements.setValues(newElements.asList())

                    // setValues has already run, so the new elements stay stored even though the
                    // method then throws; each exception is attached through a reflective
                    // addSuppressed call whose own failures are ignored, and is also written to
                    // dexElementsSuppressedExceptions.
                    if (!suppressedExceptions.isEmpty()) {
                        val ise = zzbh("DexPathList.makeDexElement failed")
                        for (ex in suppressedExceptions) {
                            try {
                                Throwable::class.java.getDeclaredMethod(
                                    "addSuppressed",
                                    Throwable::class.java
                                ).invoke(ise, ex)
                            } catch (e: java.lang.Exception) {
                            }
                        }
                        val field = HashCombiner.findArrayField(
                            /* obj = */ pathList,
                            fieldName = "dexElementsSuppressedExceptions",
                            elementType = IOException::class.java
                        )
                        field.setValues(suppressedExceptions)
                        throw ise
                    }
                    true
                }
            }
        }

        @JvmStatic
        fun bufferSink(sink: RawSink): RealBufferedSource {
            return RealBufferedSource(sink)
        }

        // A single SocketIo is shared: the StreamSink over the socket's output stream gets it, and
        // so does the returned SocketSink.
        @JvmStatic
        @Throws(IOException::class)
        fun createSocketSink(socket: Socket): SocketSink {
            val logger = NetLog.logger
            val sinkOutputStream : SocketIo = SocketIo(socket)
            val socketOut = socket.getOutputStream()
            val streamSink = StreamSink(socketOut, sinkOutputStream)

            return SocketSink(sinkOutputStream, streamSink)
        }

        @JvmStatic
        fun createStreamSource(stream: InputStream): BufferedSource {
            val logger = NetLog.logger
            return BufferedSource(stream, Buffer2())
        }

        // The inner BufferedSource reads the socket's input stream, and callers receive an outer
        // BufferedSource that pairs it with the same SocketIo.
        @JvmStatic
        @Throws(IOException::class)
        fun createSocketSource(socket: Socket): BufferedSource {
            val logger = NetLog.logger
            var socketOut: SocketIo = SocketIo(socket)
            val socketIn = socket.getInputStream()
            val socketSource = BufferedSource(socketIn, socketOut)

            return BufferedSource(socketOut, socketSource)
        }

        @JvmStatic
        fun bufferSource(source: RawSource): RealBufferedSink {
            return RealBufferedSink(source)
        }

        // Only visible ASCII from '!' (0x21) through '~' (0x7e) is accepted, so an empty name, a
        // space, a tab, a control character or a non-ASCII character throws; for example "X Id"
        // fails at index 1 with 0x20.
        @JvmStatic
        fun checkHeaderName(name: String) {
            require(name.isNotEmpty()) { "name is empty" }
            var i = 0
            val length = name.length
            while (i < length) {
                val c = name[i]
                require(!('!' > c || c >= '\u007f')) {
                    CertificateUtils.format("Unexpected char %#04x at %d in header name: %s", c.code, i, name)
                }
                i++
            }
        }

        // Unlike names, values may be empty and may hold spaces and tabs (tab plus 0x20..0x7e).
        // The value itself is left out of the error message when isPseudoHeader reports the name
        // as a pseudo-header.
        @JvmStatic
        fun checkHeaderValue(
            value: String,
            name: String?,
        ) {
            var i = 0
            val length = value.length
            while (i < length) {
                val c = value[i]
                require(c == '\t' || c in ' '..< '\u007f') {
                    CertificateUtils.format("Unexpected char %#04x at %d in %s value", c.code, i, name) +
                            (if (CertificateUtils.isPseudoHeader(name)) "" else ": $value")
                }
                i++
            }
        }

        // Runs the block in place; returns its unboxed result or COROUTINE_SUSPENDED.
        @JvmStatic
        fun startCoroutine(
            completion: Coroutine<*>,
            receiver: Coroutine<*>,
            block: Function2<Coroutine<*>, Coroutine<*>, Any?>
        ): Any? {
            // A throw from the block becomes a Failure, so it goes through completion.tryResume
            // like an ordinary result instead of escaping here.
            val result = try {
                block.invoke(receiver, completion)
            } catch (e: Throwable) {
                Failure(false, e)
            }
            // A suspended block returns the marker as is, and tryResume is skipped.
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // PENDING from tryResume is also reported to the caller as suspended, while a Failure
            // is rethrown as its exception.
            val resumed = completion.tryResume(result)
            if (resumed === JobStates.PENDING) {
                return COROUTINE_SUSPENDED
            }
            if (resumed is Failure) {
                throw resumed.exception
            }
            return JobStates.unbox(resumed)
        }

        // Nulls sort first. The same reference, including two nulls, gives 0; compareValues(null,
        // 5) gives -1 and compareValues(5, null) gives 1.
        @JvmStatic
        fun compareValues(a: Comparable<Any?>?, b: Comparable<Any?>?): Int {
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            return a.compareTo(b)
        }

        // Matches when current equals expression, or when current is one outer pair of parentheses
        // around it, ignoring whitespace inside; "( a+b )" matches "a+b" and "((a))" matches
        // "(a)", but "(a)(b)" fails because depth reaches 0 at index 2, before the last index.
        @JvmStatic
        fun matchesExpression(current: String, expression: String): Boolean {
            if (current == expression) return true
            if (current.isEmpty()) return false

            var depth = 0

            for ((i, ch) in current.withIndex()) {
                if (i == 0 && ch != '(') return false
                when (ch) {
                    '(' -> depth++
                    ')' -> {
                        depth--
                        if (depth == 0 && i != current.lastIndex) return false
                    }
                }
            }
            // Depth can only reach 0 at the final ')', so a balanced string that gets this far
            // always starts with '(' and ends with ')', and the substring drops exactly those two
            // characters.
            if (depth != 0) return false
            val inner = current.substring(1, current.length - 1)
            return inner.trim() == expression
        }

        // Reads the cached file, parses it and deserializes a widget state; on a JSONException the
        // file is deleted before rethrowing, so the next call does not hit the same bad cache.
        @JvmStatic
        @Throws(JSONException::class)
        fun loadWidgetState(context: Context): WidgetData {
            val file = File(context.cacheDir, "wdgt_srl.txt")

            try {
                return WidgetSerializer.deserialize(TimeZones.parse(FileHelper.readFileText(file)))
            } catch (e: JSONException) {
                file.delete()
                throw e
            }
        }

        // Keeps one B_2 on the holder and reuses it while its a equals db; otherwise a new B_2
        // replaces it. A holder value of another type throws ClassCastException.
        @JvmStatic
        fun getFrameworkDatabase(
            holder: DatabaseRef,
            db: SQLiteDatabase
        ): androidx.sqlite.db.framework.B_2 {
            var fs = holder.database as androidx.sqlite.db.framework.B_2?
            if (fs == null || fs.a != db) {
                fs = androidx.sqlite.db.framework.B_2(db)
                holder.database = fs
            }
            return fs
        }

        // Returns true only when the error has a cause and its own message contains "getsockname
        // failed"; an error without a cause returns false whatever its message.
        @JvmStatic
        fun isGetsocknameFailure(e: AssertionError): Boolean {
            val logger = NetLog.logger
            val msg = e.cause
            return if (msg != null) {
                val msgl = e.message
                if (!msgl.isNullOrEmpty()) {
                    msgl.contains("getsockname failed")
                } else false
            } else false
        }

        // TYPE_NULL is 0, so any non-zero inputType counts as having an input type.
        @JvmStatic
        fun EditText.hasInputType(): Boolean {
            return inputType != EditorInfo.TYPE_NULL
        }

        // primary must be the same length as backup or one longer. Characters alternate, starting
        // with primary: ("ace", "bd") gives "abcde" and ("ab", "ab") gives "aabb".
        @JvmStatic
        fun interleave(primary: String, backup: String): String {
            require(primary.length - backup.length in 0..1) { "Invalid input received" }
            return buildString(primary.length + backup.length) {
                primary.forEachIndexed { i, c ->
                    append(c)
                    if (backup.length > i) append(backup[i])
                }
            }
        }

        // Arguments alternate name and value. An odd count or a null entry throws
        // IllegalArgumentException, and every entry is trimmed before checking, so headersOf("
        // Accept ", "text/plain ") stores "Accept" and "text/plain".
        @JvmStatic
        fun headersOf(vararg namesAndValues: String?): Headers {
            require(namesAndValues.size % 2 == 0) {
                "Expected alternating header names and values"
            }

            val result = Array(namesAndValues.size) { i ->
                val value = namesAndValues[i]?.trim()
                requireNotNull(value) {
                    "Headers cannot be null"
                }
                value
            }

            for (i in result.indices step 2) {
                val name = result[i]
                val value = result[i + 1]
                checkHeaderName(name)
                checkHeaderValue(value, name)
            }
            return Headers(result)
        }

        // The comparison is case-sensitive, so only the exact strings "GET" and "HEAD" are refused
        // and "get" counts as permitting a body.
        @JvmStatic
        fun permitsRequestBody(method: String): Boolean = method != "GET" && method != "HEAD"

        @JvmStatic
        fun resolveThemeAttr(
            context: Context,
            attrRes: Int
        ): TypedValue? {
            val typedValue = TypedValue()
            // resolveRefs is true, so references are followed to the final value; null means the
            // theme leaves the attribute unset.
            return if (context.theme.resolveAttribute(attrRes, typedValue, true)) {
                typedValue
            } else null
        }

        @JvmStatic
        fun resolveBooleanAttr(
            resId: Int,
            context: Context,
            defaultValue: Boolean
        ): Boolean {
            val tv = resolveThemeAttr(context, resId)
            // 18 is TypedValue.TYPE_INT_BOOLEAN. A missing attribute or any other type yields
            // defaultValue, and any non-zero data reads as true.
            return if (tv != null && tv.type == 18) tv.data != 0 else defaultValue
        }

        @JvmStatic
        fun requireThemeAttr(
            context: Context,
            componentName: String,
            attribute: Int
        ): TypedValue {
            // Uses the same lookup, but a missing attribute throws with the component name and the
            // attribute's resource name in the message.
            return resolveThemeAttr(context, attribute)
                ?: throw IllegalArgumentException(
                    String.format(
                        "%1\$s requires a value for the %2\$s attribute to be set in your app theme."
                                + " You can either set the attribute in your theme or update your theme to inherit from"
                                + " Theme.MaterialComponents (or a descendant).",
                        componentName,
                        context.resources.getResourceName(attribute)
                    )
                )
        }

        // Writes the file that loadWidgetState reads. An IOException is reported through
        // ErrorReporter and then swallowed, so callers are not told the write failed.
        @JvmStatic
        fun saveWidgetState(application: LApplication, state: WidgetData) {
            try {
                FileHelper.writeText(
                    File(application.cacheDir, "wdgt_srl.txt"),
                    FutureUtils.serializeNonNull(state)
                )
            } catch (e: IOException) {
                ErrorReporter.report(
                    LogLevel.FILE_IO_EXCEPTION,
                    "WidgetUpdater", "serialize()", e)
            }
        }

        @JvmStatic
        fun asListenableFuture(deferred: DeferredValue): J_2 {
            // The H_2 and J_2 are linked both ways before subscribing. Ɋ holds the FutureUtils
            // class until subscribe succeeds and then holds a label; if subscribe throws, the
            // exception goes to u on the J_2's b, and that J_2 is still returned.
            val future = H_2()
            future.b = K_2()
            val internalFuture = J_2(future)
            future.a = internalFuture
            future.Ɋ = FutureUtils::class.java
            try {
                deferred.subscribe(false, true, CompletionHandler(DeferredFutureCompleter(future, deferred)))
                future.Ɋ = "Deferred.asListenableFuture"
            } catch (e: Exception) {
                internalFuture.b.u(e)
            }
            return internalFuture
        }
    }

}
