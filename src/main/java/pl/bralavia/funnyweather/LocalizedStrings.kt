package pl.bralavia.funnyweather

import android.content.Context
import androidx.annotation.StringRes

/** The string [resId] in the app's language, censored as the profanity setting asks ([LocaleHelper]). */
fun getString3(context: Context, @StringRes resId: Int): String =
    with(LocaleHelper) { context.getString3(resId) }

/** Receiver form of [getString3]. */
@JvmName("getString3Of")
fun Context.getString3(@StringRes resId: Int): String = getString3(this, resId)

/** The format string [resId] in the app's language, filled with [formatArgs] and censored. */
fun Context.getFormattedString(@StringRes resId: Int, vararg formatArgs: Any?): String {
    val context = this
    return with(LocaleHelper) { context.getFormattedString(resId, *formatArgs) }
}
