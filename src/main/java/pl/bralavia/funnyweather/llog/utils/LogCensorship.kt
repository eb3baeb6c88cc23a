/*
 * Removes forbidden words from exception messages. Messages are passed to the inherited
 * replaceIgnoreCase, and appendReplacement supplies <CENSORED> as the replacement text. censor
 * uses reflection to rewrite Throwable's detailMessage field, in place, on a throwable and on its
 * causes. If that field is missing or cannot be written, it builds a chain of
 * FallbackCensoredThrowable copies instead. Each copy keeps the original class name, the censored
 * message and the stack trace.
 */
package pl.bralavia.funnyweather.llog.utils

import reflection.Reflect
import com.google.firebase.crashlytics.FirebaseCrashlytics as CrashReporter
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.b.LException
import java.lang.reflect.Field
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

internal object LogCensorship: LocaleHelper() {
    /**
     * Backed by a concurrent map, so words can be added while other threads censor.
     */
    val forbidden = Collections.newSetFromMap(ConcurrentHashMap<String,Boolean>())

    val detailMessageField: Field? = Reflect.findField(java.lang.Throwable::class.java, "detailMessage")

    @JvmStatic
    fun censor(throwable: Throwable): Throwable {
        if (detailMessageField == null) {
            return throwable.fallbackThrowable()
        }

        val newMessage = censorMessage(throwable.message)
        try {
            detailMessageField.set(throwable, newMessage)
            val cause = throwable.cause

            // The identity check stops recursion when a throwable is its own cause.
            if (cause != null && cause !== throwable) {
                censor(cause)
            }
        } catch (e: ReflectiveOperationException) {
            e.printStackTrace()
            CrashReporter.getInstance().recordException(e)
            return throwable.fallbackThrowable()
        }

        return throwable
    }

    override fun appendReplacement(match: CharSequence, sb: StringBuilder) {
        sb.append("<CENSORED>")
    }

    fun censorMessage(input: String?): String? {
        var input = input
        // Null and empty messages are returned unchanged.
        if (input != null && input.isNotEmpty()) {
            input = replaceIgnoreCase(input, forbidden)
        }
        return input
    }

    fun Throwable.fallbackThrowable(): FallbackCensoredThrowable {
        val name = javaClass.name
        val message = censorMessage(message)
        val cause = cause?.fallbackThrowable()
        val stackTrace = stackTrace

        return FallbackCensoredThrowable("$name: $message", cause, false).also { it.stackTrace = stackTrace }
    }

    class FallbackCensoredThrowable(s: String, e: Throwable?, b: Boolean) : LException(s, e, b)
}
