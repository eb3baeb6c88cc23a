package app.platform

/** How decoded bitmaps are allocated; HARDWARE_IMMUTABLE keeps them in GPU memory, read-only. */
enum class BitmapConfig {
    HARDWARE_IMMUTABLE,
}
