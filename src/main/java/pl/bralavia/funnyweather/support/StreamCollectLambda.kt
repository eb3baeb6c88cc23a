/*
 * Runs as a suspend function in a coroutine scope: it passes the owner and backup stream to
 * PreferenceLambda.restoreFile and hands the result to cache.withProcrastinatorFile, ignoring the
 * scope argument.
 */
package pl.bralavia.funnyweather.support

import android.app.backup.BackupDataInputStream
import kotlinx.coroutines.CoroutineScope
import app.consent.PromptTracker.Companion.cache

internal class StreamCollectLambda(val owner: BackupHelper2,
                                   val stream: BackupDataInputStream)
    : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        cache.withProcrastinatorFile(
            PreferenceLambda.restoreFile(owner, stream))
    }

}
