package pl.bralavia.funnyweather

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Counts the weather texts (keys with a known prefix) and the curses in all strings, off the main
 * thread; first is texts, second curses.
 */
suspend fun loadCursesCount(context: Context): IntPair? =
    withContext(Dispatchers.Default) { KeywordCountCoroutine(context).run(this) }
