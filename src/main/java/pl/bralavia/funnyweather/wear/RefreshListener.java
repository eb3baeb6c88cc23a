package pl.bralavia.funnyweather.wear;

import android.support.v4.widget.SwipeRefreshLayout;

/** A swipe down asks the phone for fresh weather; the indicator stops after 3 s at the latest. */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MainActivity activity;

    RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.startSync(true);
        WearableSyncService.sendAnalytics(activity, false, "sync", "square_swipe");
        activity.handler.postDelayed(() -> activity.swipeRefresh.setRefreshing(false), 3000L);
    }
}
