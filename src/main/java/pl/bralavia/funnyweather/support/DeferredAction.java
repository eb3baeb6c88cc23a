/*
 * Runnable that performs one of three actions chosen by its code: 0 resets the About page tap
 * counter, 1 reports pending backup data to the backup manager, and any other value detaches the
 * app-wide interstitial loader.
 */
package pl.bralavia.funnyweather.support;

import android.app.backup.BackupManager;
import android.content.Context;

import app.placement.ActiveLocation;
import app.placement.InterstitialHolder;
import pl.bralavia.funnyweather.BaseApplication;

public final class DeferredAction implements Runnable {
	public final int action;

	public DeferredAction(int action) {
		this.action = action;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				AboutActivity.pageTapCount = 0;
				return;

			case 1:
				LBackupAgent.Companion sharedHelper = LBackupAgent.Companion;
				Context context = LApplication.getInstance();
				synchronized (sharedHelper) {
					// Reports a pending change to the backup manager only once.
					boolean wasPending = LBackupAgent.initialized.compareAndSet(true, false);
					if (wasPending) {
						BackupManager backupManager = LBackupAgent.manager;
						if (backupManager == null) {
							// The manager is created lazily with the application context and
							// cached in LBackupAgent. This happens inside the lock on the
							// companion, so concurrent runs create only one.
							backupManager = new BackupManager(context.getApplicationContext());
							LBackupAgent.manager = backupManager;
						}
						backupManager.dataChanged();
					}
				}
				return;

			default:
				ActiveLocation whole_app = ActiveLocation.WHOLE_APP;

				InterstitialHolder locAgent = whole_app.holder();
				// With no app-wide interstitial holder there is nothing to deactivate.
				if (locAgent != null) {
					locAgent.adLoader.onDetached();
				}
		}
	}

}
