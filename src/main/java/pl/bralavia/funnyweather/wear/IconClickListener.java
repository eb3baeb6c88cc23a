package pl.bralavia.funnyweather.wear;

import android.view.View;

/** On round screens a tap on the condition icon asks the phone for fresh weather. */
final class IconClickListener implements View.OnClickListener {
    private final MainActivity activity;

    IconClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.swipeRefresh.setRefreshing(true);
        activity.startSync(true);
        WearableSyncService.sendAnalytics(activity, false, "sync", "round_click");
        activity.handler.postDelayed(() -> activity.swipeRefresh.setRefreshing(false), 3000L);
    }
}
