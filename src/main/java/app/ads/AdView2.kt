/*
 * Base for ad views that keep a context and a listener; subclasses build the view and handle load,
 * pause, resume and destroy.
 */
package app.ads

import android.content.Context
import android.view.View
import pl.bralavia.funnyweather.support.LApplication

abstract class AdView2(
    @JvmField val context: Context,
    application: LApplication
) : AdViewHost {

    @JvmField
    var listener: AdListener2? = null

    override fun setListener(listener: AdListener2?) {
        this.listener = listener
    }

    abstract fun createView(): View
    abstract fun load()
    abstract fun pause()
    abstract fun resume()
    abstract fun destroy()
}
