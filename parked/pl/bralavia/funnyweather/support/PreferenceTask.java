/*
 * Defers a notification about one LPreference to a later run: kind 0 calls notifyChangedFromSuper,
 * and every other kind value calls notifyAfterChangeListeners, each with the stored preference.
 */
package pl.bralavia.funnyweather.support;

public final class PreferenceTask implements Runnable {

    public final int kind;
    public final LPreference preference;

    public PreferenceTask(final LPreference preference, final int kind) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                LPreference.notifyChangedFromSuper(preference);
                return;
            }
            default: {
                LPreference.notifyAfterChangeListeners(preference);
                return;
            }
        }
    }
}
