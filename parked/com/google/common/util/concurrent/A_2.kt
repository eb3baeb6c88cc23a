package com.google.common.util.concurrent

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.util.LongSparseArray
import android.view.View
import android.webkit.WebView

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry as FontResource
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontsContractCompat.FontInfo as FontFile
import androidx.preference.PreferenceManager

import com.google.android.gms.internal.firebase_auth_api.zzafn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth

import app.weather.display.AlertType
import app.weather.display.MutablePhenomenon
import app.weather.display.Phenomenon
import app.weather.display.TemperatureBand
import app.weather.display.TemperatureUtils
import app.weather.display.WeatherInfo
import app.network.AppHelpers
import app.log.Logger2
import paths.PathUtils
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import queue.EmptyCheck
import queue.ServiceLogger
import app.core.ReauthContinuation
import app.init.ScrollState
import tasks.CompletionHolder
import app.ui.ListenerAdapter
import util.IoUtils
import app.util4.ReflectionTypes
import widget.ReauthTask
import widget.WidgetUpdater

import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.support.LFWidgetWeather as WidgetData
import pl.bralavia.funnyweather.support.WidgetProvider
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly

import java.io.File
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReadWriteLock

import kotlin.NoWhenBranchMatchedException

import com.google.common.base.Strings

abstract class A_2 {

    constructor() {
        // Mapa jest tworzona, ale nigdzie nie zapisywana.
        ConcurrentHashMap<Any, Any>()
    }

    constructor(value: Int)

    open fun v(view: View?): Int = 0

    open fun w(): Int = 0

    open fun x(first: Int, second: Int) {}

    open fun y() {}

    open fun z(view: View?, id: Int) {}

    companion object {
        @JvmField
        var a: Boolean = false

        /**
         * b caches the class found by r and c marks that lookup as done; d and e do the same for
         * the field.
         */
        @JvmField
        var b: Class<*>? = null

        @JvmField
        var c: Boolean = false

        @JvmField
        var d: Field? = null

        @JvmField
        var e: Boolean = false

        @JvmField
        var f: Field? = null

        @JvmField
        var g: Boolean = false

        @JvmField
        var Ɋ: Field? = null

        /**
         * @brief Sprawdza czy indeks jest w poprawnym zakresie [0, size).
         *
         * Rzuca [IndexOutOfBoundsException] z opisowym komunikatem.
         *
         * @param index indeks do sprawdzenia;
         * @param size rozmiar kolekcji (musi być >= 0).
         * @throws IndexOutOfBoundsException gdy indeks poza zakresem.
         * @throws IllegalArgumentException gdy rozmiar jest ujemny.
         */
        @JvmStatic
        fun a(index: Int, size: Int) {
            // The sign of size is checked only once index is non-negative. A negative index with a
            // negative size therefore reports the negative index, not the size.
            if (index < 0 || index >= size) {
                val msg = if (index >= 0) {
                    if (size >= 0) {
                        Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
                    } else {
                        throw IllegalArgumentException("negative size: $size")
                    }
                } else {
                    Strings.lenientFormat("%s (%s) must not be negative", "index", index)
                }
                throw IndexOutOfBoundsException(msg)
            }
        }

        /**
         * @brief Sprawdza czy pozycja jest w zakresie [0, size].
         *
         * Pozycja może być równa size (insertion point).
         *
         * @param index pozycja do sprawdzenia;
         * @param size rozmiar kolekcji.
         * @throws IndexOutOfBoundsException gdy pozycja poza zakresem.
         */
        @JvmStatic
        fun b(index: Int, size: Int) {
            // An index equal to size passes, so (5, 5) is valid and (6, 5) throws.
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(Ɋ(index, size, "index"))
            }
        }

        /**
         * @brief Sprawdza zakres [start, end] w kolekcji.
         *
         * Wymaga `0 <= start <= end <= size`.
         *
         * @param start indeks początkowy;
         * @param end indeks końcowy;
         * @param size rozmiar kolekcji.
         * @throws IndexOutOfBoundsException gdy zakres niepoprawny.
         */
        @JvmStatic
        fun c(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                // The first problem found is reported: start outside [0, size], then end, then
                // ordering. For example, start 5, end 3, size 10 reports that end (3) must not be
                // less than start (5).
                val msg = if (start >= 0 && start <= size) {
                    if (end >= 0 && end <= size) {
                        Strings.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                    } else {
                        Ɋ(end, size, "end index")
                    }
                } else {
                    Ɋ(start, size, "start index")
                }
                throw IndexOutOfBoundsException(msg)
            }
        }

        // Budowanie komunikatu błędu dla index/size.
        // Obsługuje index<0 (must not be negative),
        // index>size (must not be greater than size) i negative size.
        @JvmStatic
        fun Ɋ(index: Int, size: Int, desc: String?): String {
            // As in a, a negative size raises IllegalArgumentException only when index is
            // non-negative.
            if (index < 0) {
                return Strings.lenientFormat("%s (%s) must not be negative", desc, index)
            } else if (size >= 0) {
                return Strings.lenientFormat(
                    "%s (%s) must not be greater than size (%s)", desc,
                    index, size
                )
            } else {
                throw IllegalArgumentException("negative size: $size")
            }
        }

        /**
         * @brief Clamp Float do przedziału [min, max].
         *
         * @param x wartość do zclampowania;
         * @param min dolna granica;
         * @param max górna granica.
         * @return x zclampowane do [min, max].
         */
        @JvmStatic
        fun d(x: Float, min: Float, max: Float): Float {
            // NaN fails both comparisons and is returned unchanged. If min exceeds max, x below
            // min returns min and any other x returns max.
            if (x < min) return min
            if (x > max) return max
            return x
        }

        /**
         * @brief Clamp Int do przedziału [min, max].
         *
         * @param x wartość do zclampowania;
         * @param min dolna granica;
         * @param max górna granica.
         * @return x zclampowane do [min, max].
         */
        @JvmStatic
        fun e(x: Int, min: Int, max: Int): Int {
            if (x < min) return min
            if (x > max) return max
            return x
        }

        /**
         * @brief Oblicza nowy rozmiar bufora (growth)
         * Formuła: `oldCapacity + (oldCapacity >> 1) + 1` (~1.5x growth).
         *
         * @param elementsCount obecna pojemność;
         * @param minCapacity minimalnie wymagana pojemność.
         * @return nowa pojemność bufora (przy przepełnieniu `Int.MAX_VALUE`).
         */
        @JvmStatic
        fun n(elementsCount: Int, minCapacity: Int): Int {
            // A negative minCapacity means the caller's required size already overflowed Int.
            if (minCapacity < 0) {
                throw AssertionError("cannot store more than MAX_VALUE elements")
            } else {
                // Growth is about 1.5x plus one: 10 gives 16. If that is still below minCapacity,
                // the next power of two at or above minCapacity is used: minCapacity 100 gives
                // highestOneBit(99) = 64, shifted to 128.
                var newCapacity = elementsCount + (elementsCount shr 1) + 1
                if (newCapacity < minCapacity) {
                    newCapacity = Integer.highestOneBit(minCapacity - 1) shl 1
                }
                // Near Int.MAX_VALUE the sum wraps negative, and the result is capped at
                // Int.MAX_VALUE.
                return if (newCapacity < 0) Int.MAX_VALUE else newCapacity
            }
        }

        /**
         * @brief Tworzy WebViewProviderFactory przez refleksję.
         *
         * Na Android P+ używa `WebView.getWebViewClassLoader()`, na starszych
         * przez `WebView.getFactory().getClass().getClassLoader()`.
         * Następnie ładuje klasę `SupportLibReflectionUtil` i wywołuje
         * `createWebViewProviderFactory`.
         *
         * @return `InvocationHandler` z WebViewProviderFactory;
         */
        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun o(): InvocationHandler {
            // From P on, the class loader comes from WebView.getWebViewClassLoader. Below P, the static
            // WebView.getFactory is called reflectively, which is why invoke receives null.
            // Failures there are wrapped in RuntimeException, while the class and method lookups
            // after it throw the declared checked exceptions.
            val classLoader = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.getWebViewClassLoader()
            } else {
                val factory = try {
                    val webViewMethod = WebView::class.java.getDeclaredMethod("getFactory")
                    webViewMethod.setAccessible(true)
                    webViewMethod.invoke(null)
                } catch (ex: NoSuchMethodException) {
                    throw RuntimeException(ex)
                } catch (ex: InvocationTargetException) {
                    throw RuntimeException(ex)
                } catch (ex: IllegalAccessException) {
                    throw RuntimeException(ex)
                }
                factory.javaClass.classLoader
            }
            // Passing false loads the class without running its static initialisers.
            return Class.forName(
                "org.chromium.support_lib_glue.SupportLibReflectionUtil", false, classLoader
            ).getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
        }

        /**
         * @brief Czyści `mUnthemedEntries` w `ThemedResourceCache`.
         *
         * Klasa i pole są wyszukiwane przez refleksję tylko raz; jeśli
         * któregoś brakuje, metoda nic nie robi.
         *
         * @param cache obiekt `ThemedResourceCache`, którego pole czyścimy.
         */
        @JvmStatic
        fun r(cache: Any?) {
            // The c and e flags make each lookup run once. After a failed lookup, b or d stays
            // null and every later call returns early.
            if (!c) {
                try {
                    b = Class.forName("android.content.res.ThemedResourceCache")
                } catch (ex: ClassNotFoundException) {
                }
                c = true
            }

            val cacheClass = b ?: return

            if (!e) {
                try {
                    val field = cacheClass.getDeclaredField("mUnthemedEntries")
                    d = field
                    field.setAccessible(true)
                } catch (ex: NoSuchFieldException) {
                }
                e = true
            }

            val field = d ?: return

            var map: LongSparseArray<*>? = null
            try {
                // An IllegalAccessException leaves map null, so nothing is cleared.
                map = field.get(cache) as LongSparseArray<*>?
            } catch (ex: IllegalAccessException) {
            }

            if (map != null) {
                map.clear()
            }
        }

        /**
         * @brief Flushuje log z bufora do pliku i zwraca ten plik
         *
         * Pod blokadą loggera wstrzymuje zapis, czeka na opróżnienie
         * bufora, kopiuje źródło do pliku `file`, po czym wznawia zapis
         * i sygnalizuje `stateChanged`.
         *
         * @return `File` z zawartością logu;
         */
        @JvmStatic
        fun u(): File {
            // This throws IllegalStateException if i has not created the logger yet.
            val logger =
                ServiceLogger.instance
                    ?: error("Not created")

            val loggerSignal =
                logger.stateChanged

            val targetFile =
                logger.file

            val writer =
                logger.writer

            val lock =
                logger.lock
            lock.lock()
            try {
                try {
                    // Writing is switched off before the drain wait. The inner finally re-enables
                    // it, clears writing and signals stateChanged even when the copy throws.
                    writer.setEnabled(false)
                    logger.writing = (true)

                    try {
                        // A drain timeout is only reported; the copy still proceeds.
                        IoUtils.awaitCondition(logger.drainDone, EmptyCheck(logger))
                    } catch (ex: TimeoutException) {
                        ReflectionTypes.reportError(ex)
                    }

                    // The read lock is held only for the duration of the copy.
                    val readLock = (logger.rwLock as ReadWriteLock).readLock()
                    readLock.lock()
                    try {
                        IoUtils.copyBackupTo(logger.source, targetFile)
                    } finally {
                        readLock.unlock()
                    }
                } finally {
                    writer.setEnabled(true)
                    logger.writing = (false)
                    loggerSignal.signalAll()
                }
            } finally {
                lock.unlock()
            }
            return targetFile
        }
    }

    /**
     * @brief Wykonuje operację z reCAPTCHA dla podanego e-maila.
     *
     * Gdy bieżący użytkownik ma dostawcę EMAIL_PASSWORD_PROVIDER,
     * wywołanie idzie przez niego; w przeciwnym razie przez [I].
     */
    open fun H(
        auth: FirebaseAuth,
        email: String?,
        action: RecaptchaAction?
    ): Task<*> {
        val completion = CompletionHolder()
        completion.owner = this
        val user = auth.f()
        if (user != null) {
            val credential = user.credential as zzafn?
            if (credential != null && credential.zzb("EMAIL_PASSWORD_PROVIDER")) {
                val task = user.signInWithRecaptcha(
                    email,
                    false,
                    action
                )
                val continuation = ReauthContinuation(
                    email,
                    user,
                    action,
                    completion
                )
                return task.continueWithTask(completion)
                    .continueWithTask(continuation)
            }
        }
        return I(
            null
        ).continueWithTask(
            ReauthTask().apply {
                this.action = action
                this.auth = auth
                this.email = email
                this.completion = completion
            }
        )
    }

    open fun l(context: Context?, stream: InputStream?): Typeface? {
        // Without a temp file there is nothing to load, so null is returned.
        val tempFile = TypefaceCompatUtil.getTempFile(context ?: return null) ?: return null
        try {
            if (!TypefaceCompatUtil.copyToFile(tempFile, stream ?: return null)) {
                return null
            }
            return Typeface.createFromFile(tempFile.path)
        } catch (ex: RuntimeException) {
            return null
        } finally {
            // The temp file is deleted on every path, including success, after the Typeface has
            // been created from it.
            tempFile.delete()
        }
    }

    open fun m(
        context: Context?,
        resources: Resources?,
        resId: Int,
        path: String?,
        style: Int
    ): Typeface? {
        val tempFile = TypefaceCompatUtil.getTempFile(context ?: return null) ?: return null
        try {
            if (!TypefaceCompatUtil.copyToFile(tempFile, resources ?: return null, resId)) {
                return null
            }
            return Typeface.createFromFile(tempFile.path)
        } catch (ex: RuntimeException) {
            return null
        } finally {
            tempFile.delete()
        }
    }

    // Wybiera czcionkę najbliższą żądanej wadze (400/700) i kursywie.
    open fun p(style: Int, fontFiles: Array<FontFile>): FontFile? {
        val threeJobs = AppHelpers(6)
        // Bit 0 of style selects 700 over 400, and bit 1 requests italic.
        val wantedCode = (if (style and 1 == 0) 400 else 700)
        val targetItalic = (style and 2 != 0)
        var best: FontFile? = null
        var bestScore = Int.MAX_VALUE
        for (f in fontFiles) {
            // The weight gap is doubled, so any weight difference (at least 2) outweighs an italic
            // mismatch (1). Asking for 700 upright, a 700 italic file scores 1 and a 400 upright
            // file scores 600.
            val score = Math.abs(threeJobs.extractCode(f) - wantedCode) * 2 +
                    (if (threeJobs.extractFlag(f) == targetItalic) 0 else 1)
            // The strict comparison keeps the earlier file on a tie. An empty array returns null.
            if (best == null || bestScore > score) {
                best = f
                bestScore = score
            }
        }
        return best
    }

    // The view-drag callbacks below default to doing nothing and to not capturing or moving the
    // view (both clamps give 0), as in ViewDragHelper.Callback.
    open fun A(state: Int) {}

    open fun B(view: View?, x: Int, y: Int) {}

    open fun C(view: View?, x: Float, y: Float) {}

    open fun F(view: View?, id: Int): Boolean = false

    /**
     * The call H falls back to when no reCAPTCHA step runs; without an override there is no call
     * to make, so the task fails.
     */
    open fun I(email: String?): Task<Any?> =
        Tasks.forException(IllegalStateException("No call set up for this request"))

    open fun f(view: View?, value: Int): Int = 0

    open fun g(view: View?, value: Int): Int = 0

    /** Certificate chain cleaning; the base keeps the chain as given. */
    open fun h(key: String?, entries: List<*>?): List<*>? = entries

    /**
     * Loads the family entry that p picks for style from its font resource; null when the family
     * is empty or the file can't be loaded.
     */
    open fun j(
        context: Context?,
        entry: FontResource?,
        resources: Resources?,
        id: Int
    ): Typeface? {
        val files = entry?.entries ?: return null
        var best: androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry? = null
        var bestScore = Int.MAX_VALUE
        // Same scoring as p: weight gap doubled, plus one for an italic mismatch.
        val wantedWeight = if (id and 1 == 0) 400 else 700
        val wantedItalic = id and 2 != 0
        for (file in files) {
            val score = Math.abs(file.weight - wantedWeight) * 2 + (if (file.isItalic == wantedItalic) 0 else 1)
            if (best == null || bestScore > score) {
                best = file
                bestScore = score
            }
        }
        if (best == null) return null
        return m(context, resources, best.resourceId, best.fileName, id)
    }

    /**
     * Opens the font that p picks for style through the content resolver and loads it with l;
     * null for an empty array or an unreadable font.
     */
    open fun k(
        context: Context?,
        files: Array<FontFile?>?,
        style: Int
    ): Typeface? {
        if (context == null || files == null || files.isEmpty()) return null
        val best = p(style, files.filterNotNull().toTypedArray()) ?: return null
        var stream: InputStream? = null
        try {
            stream = context.contentResolver.openInputStream(best.uri)
            return l(context, stream)
        } catch (ex: java.io.IOException) {
            return null
        } finally {
            TypefaceCompatUtil.closeQuietly(stream)
        }
    }

    open fun t(state: ScrollState?, delta: Float, value: Float) {}
}
