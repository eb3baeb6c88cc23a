/*
 * Holds the finished title, text, icon, bitmap, intent and color that a task's createModel
 * returns. All fields are read-only after construction. An icon of zero is replaced with a fixed
 * resource id.
 */
package notification

import android.graphics.Bitmap
import android.content.Intent
import app.log.Logger2
import app.util4.AppUtils2
import app.util.Hex
import com.google.common.base.MoreObjects

class NotificationPayload(
        val title: String?, val content: String,
        icon: Int, val bitmap: Bitmap?, val intent: Intent?, val color: Int) {

    val icon: Int

    init {
        var iconRes = icon
        // Zero is treated as a missing icon. The IllegalArgumentException is reported with false
        // as the first argument, and construction then goes on with the substitute id.
        if (iconRes == 0) {
            Logger2.reportException(false, IllegalArgumentException())
            // default notification icon
            iconRes = 2131230938
        }
        this.icon = iconRes
    }

    override fun toString(): String {
        // The bitmap is logged through describeBitmap and the color through Hex.literal, not printed
        // raw.
        return MoreObjects.toStringHelper("ConstructorPayload")
                .addValue("title='$title'")
                .addValue("content='$content'")
                .addValue("icon=$icon")
                .addValue("bitmap=" + bitmap?.let { AppUtils2.describeBitmap(it) })
                .addValue("intent=$intent")
                .addValue("color=" + Hex.literal(color))
                .toString()
    }
}
