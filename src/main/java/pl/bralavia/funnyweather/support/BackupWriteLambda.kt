/*
 * Wraps one backup write: invoke builds a BackupCallback from the helper, the old and new state
 * descriptors and the output, then hands it to PromptTracker.cache.withProcrastinatorFile.
 */
package pl.bralavia.funnyweather.support

import android.app.backup.BackupDataOutput
import android.os.ParcelFileDescriptor
import app.consent.PromptTracker

class BackupWriteLambda(
    private val helper: BackupHelper2,
    private val oldState: ParcelFileDescriptor?,
    private val data: BackupDataOutput,
    private val newState: ParcelFileDescriptor,
) {
    suspend fun invoke() {
        val callback = BackupCallback(helper, oldState, data, newState)
        PromptTracker.cache.withProcrastinatorFile(callback)
    }
}
