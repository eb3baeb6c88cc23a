package pl.bralavia.funnyweather.support;

import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BackupCallback implements Function1<File, Unit> {
	public final BackupHelper2 backupHelper;
	public final ParcelFileDescriptor oldState;
	public final BackupDataOutput dataOutput;
	public final ParcelFileDescriptor newState;

	public BackupCallback(BackupHelper2 backupHelper,
			ParcelFileDescriptor oldState, BackupDataOutput output, ParcelFileDescriptor newState) {
		this.backupHelper = backupHelper;
		this.oldState = oldState;
		this.dataOutput = output;
		this.newState = newState;
	}

	/**
	 * Runs the backup with the descriptors and output captured at construction, then returns Unit.
	 * The file itself is not used: the helper knows its files.
	 */
	@Override
	public final Unit invoke(File file) {
		BackupHelper2.performBackup(backupHelper, oldState, dataOutput, newState);
		return Unit.INSTANCE;
	}
}
