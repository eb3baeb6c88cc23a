/*
 * When a pixel copy finishes, hands its result code, the shared boolean flag and the eb target to
 * the static eb.a.
 */
package app.callbacks

import android.view.PixelCopy
import com.inmobi.media.eb
import kotlin.jvm.internal.Ref

class PixelCopyListener(
    val flag: Ref.BooleanRef,
    val target: eb
) : PixelCopy.OnPixelCopyFinishedListener {

    override fun onPixelCopyFinished(copyResult: Int) {
        eb.a(flag, target, copyResult)
    }
}
