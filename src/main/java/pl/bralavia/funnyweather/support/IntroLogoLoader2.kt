package pl.bralavia.funnyweather.support

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.io.InputStream

public class IntroLogoLoader2(private val activity: IntroActivity) {
    fun loadLogo(): Bitmap {
        // use closes the asset stream even when decoding throws. prepareToDraw runs on the decoded
        // bitmap.
        return activity.getAssets().open("logo.webp").use<InputStream, Bitmap> { stream ->
            // An undecodable asset fails like a read error, which the caller skips.
            return@use BitmapFactory.decodeStream(stream) ?: throw IOException("logo.webp not decodable")
        }.apply {
            prepareToDraw()
        }
    }
}
