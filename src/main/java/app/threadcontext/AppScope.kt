package app.threadcontext

import kotlinx.coroutines.CoroutineScope

/** The app-wide coroutine scope (lives as long as the process). */
typealias AppScope = CoroutineScope
