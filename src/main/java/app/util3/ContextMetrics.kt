/*
 * Extension forms such as context.dpToPx(8) for Kotlin callers, each passing the receiver to the
 * AppUtils helper of the same name; buildAssertionMessage forwards its arguments unchanged to
 * AppUtils2.
 */
package app.util3

import android.content.Context
import app.util4.AppUtils
import app.util4.AppUtils2

/** Receiver forms of the display helpers in [AppUtils]. */
fun Context.dpToPx(dp: Int): Int = AppUtils.dpToPx(this, dp)

fun Context.getNavigationBarHeight(): Int = AppUtils.getNavigationBarHeight(this)

fun Context.hasNavigationBar(): Boolean = AppUtils.hasNavigationBar(this)

fun Context.isPortrait(): Boolean = AppUtils.isPortrait(this)

fun buildAssertionMessage(expected: Any?, prefix: String?, actual: Any?): String =
    AppUtils2.buildAssertionMessage(expected, prefix, actual)
