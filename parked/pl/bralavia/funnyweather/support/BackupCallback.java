package pl.bralavia.funnyweather.support;

import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BackupCallback implements Function1 {
	public final BackupHelper2 backupHelper;
	public final ParcelFileDescriptor newState;
	public final BackupDataOutput dataOutput;
	public final ParcelFileDescriptor oldState;

	public BackupCallback(BackupHelper2 backupHelper,
			ParcelFileDescriptor newState, BackupDataOutput output, ParcelFileDescriptor oldState) {
		this.backupHelper = backupHelper;
		this.newState = newState;
		this.dataOutput = output;
		this.oldState = oldState;
	}

	/**
	 * Runs the backup with the descriptors and output captured at construction, then returns Unit.
	 * A non-File argument fails the cast.
	 */
	@Override
	public final Object invoke(Object obj) {
		File file = (File) obj;
		BackupHelper2.performBackup(backupHelper, newState, dataOutput, oldState);
		return Unit.INSTANCE;
	}
}
