package pl.bralavia.funnyweather.wear;

import android.app.Application;
import android.content.Intent;

/** Hands every crash of the watch app to WearableSyncService, which sends it to the phone, then to the old handler. */
final class AppInitializer {
    private AppInitializer() {
    }

    static void initialize(Application app) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Intent intent = new Intent(app, WearableSyncService.class);
            intent.setAction("pl.exampledev.funnyweather.ACTION_REPORT");
            intent.putExtra("THROWABLE", error);
            app.startService(intent);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
