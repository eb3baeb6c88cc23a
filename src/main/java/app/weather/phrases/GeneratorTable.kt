package app.weather.phrases

import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.weather.display.UniqueRandomTextGenerator
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.support.LApplication

/**
 * One UniqueRandomTextGenerator kept between syncs, saved as JSON in the file [fileName] of the
 * app's files dir. [mutex] is held by the ReadLockScope that uses the generator.
 */
class GeneratorTable(@JvmField val fileName: String) {
    @JvmField
    val mutex = ReentrantLock()

    @Volatile
    var generator: UniqueRandomTextGenerator = UniqueRandomTextGenerator()

    private val file: File get() = File(LApplication.instance.filesDir, fileName)

    /** Reads the saved generator; a missing file keeps the current one, unreadable content starts a fresh one. */
    @Throws(IOException::class)
    fun restore() {
        val f = file
        if (!f.exists()) return
        val text = f.readText()
        generator = try {
            UniqueRandomTextGenerator(LsonObject(JSONObject(text)))
        } catch (e: JSONException) {
            UniqueRandomTextGenerator()
        }
    }

    @Throws(IOException::class)
    fun save() {
        file.writeText(FutureUtils.serializeNonNull(generator))
    }

    /** Drops every pool; the next picks build new ones from the current phrase lists. */
    fun reset() {
        generator = UniqueRandomTextGenerator()
    }
}
