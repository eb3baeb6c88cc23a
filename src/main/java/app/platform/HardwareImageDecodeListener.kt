/*
 * Sets up an image decoder once the image header is read. It asks for an immutable bitmap and
 * picks hardware allocation on SDK 26 or later, software allocation below that.
 */
package app.platform

import android.graphics.ImageDecoder
import android.graphics.ImageDecoder.ALLOCATOR_HARDWARE
import android.graphics.ImageDecoder.ALLOCATOR_SOFTWARE
import android.graphics.ImageDecoder.ImageInfo
import android.graphics.ImageDecoder.OnHeaderDecodedListener

class HardwareImageDecodeListener : OnHeaderDecodedListener {
    val bitmapConfig = BitmapConfig.HARDWARE_IMMUTABLE

    override fun onHeaderDecoded(
        decoder: ImageDecoder,
        info: ImageInfo,
        source: ImageDecoder.Source
    ) {
        decoder.setMutableRequired(!true)
        decoder.allocator = if (isAndroid8OrLater()) {
            ALLOCATOR_HARDWARE
        } else {
            ALLOCATOR_SOFTWARE
        }
    }
}
