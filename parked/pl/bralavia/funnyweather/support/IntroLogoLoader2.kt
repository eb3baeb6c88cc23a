package pl.bralavia.funnyweather.support

import android.graphics.Bitmap
import helpers.MetricKey
import java.io.InputStream

public class IntroLogoLoader2(private val activity: IntroActivity) {
    fun loadLogo(): Bitmap {
        // use closes the asset stream even when decoding throws. prepareToDraw runs on the decoded
        // bitmap.
        return activity.getAssets().open("logo.webp").use<InputStream, Bitmap> { stream ->
            return@use MetricKey.decodeBitmap(stream)
        }.apply {
            prepareToDraw()
        }
    }
}
