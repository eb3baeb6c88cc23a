package pl.bralavia.funnyweather.support

import android.app.backup.BackupDataInputStream
import android.app.backup.BackupDataOutput
import android.app.backup.BackupHelper
import android.app.backup.FileBackupHelper
import android.content.Context
import android.os.ParcelFileDescriptor
import kotlinx.coroutines.runBlocking

/**
 * Backs up files of files/ (the procrastinator file) for LBackupAgent (register it in
 * [LBackupAgent.helpers]). Backup and restore run while holding the procrastinator file's lock, so
 * they never see the file half-written.
 */
class BackupHelper2(context: Context, vararg fileNames: String) : BackupHelper {

    private val files = FileBackupHelper(context, *fileNames)

    // The backup agent calls these on a binder thread, so blocking until the lock is free is fine.
    override fun performBackup(oldState: ParcelFileDescriptor?, data: BackupDataOutput, newState: ParcelFileDescriptor) =
        runBlocking { BackupWriteLambda(this@BackupHelper2, oldState, data, newState).invoke() }

    override fun restoreEntity(data: BackupDataInputStream) =
        runBlocking { StreamCollectLambda(this@BackupHelper2, data).invoke(this) }

    override fun writeNewStateDescription(newState: ParcelFileDescriptor) =
        files.writeNewStateDescription(newState)

    companion object {
        /** Writes the files to [data]; the caller holds the file lock. */
        @JvmStatic
        fun performBackup(helper: BackupHelper2, oldState: ParcelFileDescriptor?, data: BackupDataOutput, newState: ParcelFileDescriptor) =
            helper.files.performBackup(oldState, data, newState)

        /** Restores one backed-up file from [data]; the caller holds the file lock. */
        @JvmStatic
        fun restoreEntry(helper: BackupHelper2, data: BackupDataInputStream) =
            helper.files.restoreEntity(data)
    }
}
