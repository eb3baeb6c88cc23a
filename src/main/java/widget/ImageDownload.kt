package widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Download of a notification image. The download runs on the executor given to [start]; [task]
 * completes with the decoded bitmap or the failure, and [close] cancels a running download.
 */
class ImageDownload(private val url: URL) : Closeable {

    /** The running download, set by [start]. */
    @JvmField
    var future: Future<*>? = null

    /** Completes with the bitmap, set by [start]. */
    @JvmField
    var task: Task<Bitmap>? = null

    fun start(executor: ExecutorService) {
        val source = TaskCompletionSource<Bitmap>()
        future = executor.submit {
            try {
                source.setResult(blockingDownload())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        task = source.task
    }

    /**
     * Reads at most [MAX_IMAGE_BYTES]; a larger image, or one that cannot be decoded, fails with
     * IOException.
     */
    @Throws(IOException::class)
    fun blockingDownload(): Bitmap {
        val connection = url.openConnection()
        if (connection.contentLength > MAX_IMAGE_BYTES) {
            throw IOException("Content-Length exceeds max size of $MAX_IMAGE_BYTES")
        }
        val bytes = connection.getInputStream().use { input ->
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                if (out.size() > MAX_IMAGE_BYTES) {
                    throw IOException("Image exceeds max size of $MAX_IMAGE_BYTES")
                }
            }
            out.toByteArray()
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IOException("Failed to decode image: $url")
    }

    override fun close() {
        future?.cancel(true)
    }

    companion object {
        const val MAX_IMAGE_BYTES = 1048576
    }
}
