/*
 * Wraps the two Toast duration constants in an enum and offers Java-callable static helpers that
 * each hand the work to AppUtils2; several helpers are different names for the same AppUtils2
 * method called with the same arguments.
 */
package app.util2

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** How long a toast stays; [value] is the Toast duration constant. */
enum class ToastLength(val value: Int) {
    /**
     * value holds the platform constant itself, so it can be passed straight to Toast calls.
     */
    LENGTH_SHORT(Toast.LENGTH_SHORT),
    LENGTH_LONG(Toast.LENGTH_LONG);

    companion object {
        /** Text and elapsed-realtime of the last toast shown, used to drop repeats (see AppUtils2). */
        @JvmStatic
        var lastToastText: CharSequence? = null

        @JvmStatic
        var lastToastTime: Long = 0L

        /** A toast for [text], or null when the same text is still showing (see AppUtils2). */
        @JvmStatic
        fun makeText(ctx: Context?, text: CharSequence, length: ToastLength): Toast? =
            AppUtils2.makeToastFromText(ctx, text, length)

        /**
         * Resource-id form of makeText; it returns whatever AppUtils2 gives, null included.
         */
        @JvmStatic
        fun makeTextRes(ctx: Context?, @StringRes stringId: Int, length: ToastLength): Toast? =
            AppUtils2.makeToastFromResource(ctx, stringId, length)

        /**
         * Same AppUtils2 call as makeTextRes.
         */
        @JvmStatic
        fun makeToastFromResource(ctx: Context?, @StringRes stringId: Int, length: ToastLength): Toast? =
            AppUtils2.makeToastFromResource(ctx, stringId, length)

        /**
         * Shows the toast instead of returning it.
         */
        @JvmStatic
        fun showToastFromResource(ctx: Context?, @StringRes stringId: Int, length: ToastLength) =
            AppUtils2.showToastFromResource(ctx, stringId, length)

        @JvmStatic
        fun showToast(ctx: Context?, @StringRes stringId: Int, length: ToastLength) =
            AppUtils2.showToastFromResource(ctx, stringId, length)

        /**
         * The text is turned into a String first, so a styled CharSequence reaches AppUtils2
         * without its spans.
         */
        @JvmStatic
        fun showToast(ctx: Context?, text: CharSequence, length: ToastLength) =
            AppUtils2.showToastFromText(ctx, text.toString(), length)

        @JvmStatic
        fun showText(ctx: Context?, text: CharSequence, length: ToastLength) =
            AppUtils2.showToastFromText(ctx, text.toString(), length)

        /**
         * Same call as showToastFromResource.
         */
        @JvmStatic
        fun showRes(ctx: Context?, @StringRes stringId: Int, length: ToastLength) =
            AppUtils2.showToastFromResource(ctx, stringId, length)

        @JvmStatic
        fun show(ctx: Context?, @StringRes stringId: Int, length: ToastLength) =
            AppUtils2.showToastFromResource(ctx, stringId, length)
    }
}
