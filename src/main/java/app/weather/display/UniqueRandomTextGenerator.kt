/*
 * Keeps, for each TextInfo and each band index, a shuffled pool of positions into a text id array,
 * and pickText draws from that pool. pickText also redraws outdoor-themed texts when the weather
 * keeps people in. Pools are created lazily by ensurePool, which pickText calls first, so callers
 * need no setup. The whole grid is persisted under "uniqueRandoms" with a version stamp, and each
 * saved pool is read back through IntArrayReader.
 */
package app.weather.display

import app.log.Logger2 as Logger
import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.lson.LsonSerializable
import app.util4.AppUtils2
import app.util4.RingIntList
import app.weather.phrases.CheckParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.AppVersion
import pl.bralavia.funnyweather.shared.R
import java.util.Collections

/**
 * Class holding [RingIntList]s for [TextInfo] texts for [WeatherTextBuilder] classes.
 */
class UniqueRandomTextGenerator : LsonSerializable {
    /**
     * Indexed as randoms[textInfo.ordinal][minTemp]. The outer length is typeCount, and each row
     * is created with length power on first use, so minTemp must stay below that power.
     */
    @JvmField
    val randoms: Array<Array<RingIntList?>?>

    constructor() {
        randoms = arrayOfNulls(typeCount)
    }

    /**
     * Returns a text id taken from a shuffled pool of indices into texts. It keeps drawing while
     * the text's kind (OUT) clashes with the weather kind (IN), up to pool.size draws.
     */
    fun pickText(
        texts: IntArray,
        minTemp: Int,
        textInfo: TextInfo,
        power: Int,
        descriptor: CheckParams?
    ): Int {
        ensurePool(texts, minTemp, textInfo, power)
        var tries = 0
        var pool = randoms[textInfo.ordinal]!![minTemp]!!
        var text = 0
        while (true) {
            val random: Int = pool.nextValue()
            val maxRandom: Int = pool.size
            // A negative draw yields text 0. A draw past the end of texts means the pool does not
            // match texts. In that case the mismatch is reported, the whole row for this TextInfo
            // is dropped and rebuilt, and one fresh draw is used.
            text = if (random >= 0) {
                if (random < texts.size) texts[random] else {
                    Logger.reportException(
                        appendCause = false,
                        t = IllegalStateException(
                            "UnqTxtGen/getTextImpl0: inconsistency detected @textType= $textInfo; power= "
                                    + minTemp
                                    + "; random.max()= "
                                    + maxRandom
                                    + "; texts.size= "
                                    + texts.size
                        )
                    )
                    randoms[textInfo.ordinal] = null
                    ensurePool(texts, minTemp, textInfo, power)
                    pool = randoms[textInfo.ordinal]!![minTemp]!!
                    val nextValue: Int = pool.nextValue()
                    if (nextValue < 0) 0 else texts[nextValue]
                }
            } else {
                0
            }
            tries++
            if (descriptor == null) return text
            // With wind below Beaufort 6 and a band below HOT, the weather counts as IN only for
            // condition ordinals 5, 6, 9, 10, 11 and 12. Stronger wind or heat always counts as
            // IN. When windBeaufort is below 6, temperature must be non-null.
            val weatherKind: TextFit =
                if (descriptor.windBeaufort < 6 && descriptor.temperature!! < TemperatureBand.HOT) {
                    when (descriptor.condition.ordinal) {
                        5, 6, 9, 10, 11, 12 -> TextFit.IN
                        else -> TextFit.NONE
                    }
                } else TextFit.IN
            val textKind: TextFit =
                if (text == R.string.clear_3_current
                    || text == R.string.temp_warm_4_current
                    || text == R.string.temp_warm_6_current
                    || text == R.string.temp_warm_10_current
                    || text == R.string.temp_cool_4_current
                    || text == R.string.clear_17_current
                    || text == R.string.few_clouds_4_current
                ) TextFit.OUT else TextFit.NONE
            // Only an OUT text under IN weather is redrawn. For a pool of 3 where every text is
            // OUT and the weather is IN, the third draw reaches tries = 3, is reported and is
            // still returned.
            if (textKind == TextFit.NONE || weatherKind == TextFit.NONE || weatherKind == textKind) return text
            if (tries >= maxRandom) {
                Logger.reportException(
                    appendCause = false,
                    t = IllegalStateException(
                        ("UnqTxtGen/getTextImpl: No adequate texts "
                                + "for textType: $textInfo, power: $minTemp, params: $descriptor")
                    )
                )
                return text
            }
        }
    }

    fun ensurePool(texts: IntArray, minTemp: Int, textInfo: TextInfo, power: Int) {
        val ordinal = textInfo.ordinal
        // The row length is fixed when the row is first created, so a later call with a larger
        // power keeps the old row.
        if (randoms[ordinal] == null) randoms[ordinal] = arrayOfNulls(power)
        if (randoms[ordinal]!![minTemp] == null) {
            val size = texts.size
            val pool = RingIntList()
            pool.list = ArrayList(size)
            pool.size = size
            for (i in 0 until size) {
                pool.list.add(i)
            }
            // The pool holds the indices 0 until texts.size in random order; for example, 4 texts
            // can give 2, 0, 3, 1.
            Collections.shuffle(pool.list)
            randoms[ordinal]!![minTemp] = pool
        }
    }

    constructor(reader: LsonObject) {
        reader.checkVersion(this)
        var loaded = LsonObject.optJsonArray(reader.json.opt("uniqueRandoms"), "uniqueRandoms")?.let { array ->
            val outer = arrayOfNulls<Array<RingIntList?>>(array.length())
            for (i in outer.indices) {
                if (!array.isNull(i)) {
                    array.getJSONArray(i)?.let { inner ->
                        val row = arrayOfNulls<RingIntList>(inner.length())
                        for (j in 0 until inner.length()) {
                            // Null outer entries stay null rows. Each inner entry goes through
                            // IntArrayReader, so a stored pool keeps its cursor and order.
                            row[j] = LsonObject.readNested(null, IntArrayReader, inner.get(j)) as RingIntList?
                        }
                        outer[i] = row
                    }
                }
            }
            outer
        } ?: throw JSONException("Null array")
        val r = typeCount
        // A saved grid longer than typeCount is cut to its first typeCount rows, for example 7
        // down to 5. A shorter one throws, since later lookups by ordinal would run past its end.
        if (loaded.size != r) {
            if (loaded.size > r) loaded = loaded.copyOf(r) else throw JSONException(
                AppUtils2.buildAssertionMessage(
                    r,
                    "Invalid array length",
                    loaded.size
                )
            )
        }
        randoms = loaded
    }

    override fun getVersion(): Long {
            return AppVersion.BUILD_CODE.toLong()
        }

    override fun writeTo(writer: LsonObject) {
        // The stamp is the build code from getVersion, which the reading constructor checks.
        writer.putLong("lson_cls_ver", version)
        val outer: Array<Array<RingIntList?>?>? = randoms
        if (outer == null) {
            writer.putValue(null, "uniqueRandoms")
        } else {
            val out = JSONArray()
            outer.forEach { d2 ->
                if (d2 == null) {
                    // A null row is written as a null entry, so row positions, and with them the
                    // TextInfo ordinals, survive the round trip.
                    LsonObject.addJsonObject(out, null)
                } else {
                    val inner = JSONArray()
                    d2.forEach { l -> LsonObject.addJsonObject(inner, l?.toJson()) }
                    out.put(inner)
                }
            }
            writer.putValue(out, "uniqueRandoms")
        }
    }

    override fun toJson(): JSONObject? {
        return FutureUtils.toJson(this)
    }

    /** Whether a text suits going outside (OUT) and whether the weather keeps people in (IN). */
    private enum class TextFit { NONE, IN, OUT }

    companion object {
        /**
         * One row per TextInfo entry; this is the outer length that both constructors produce.
         */
        @JvmField
        val typeCount = TextInfo.entries.size
    }
}
