/*
 * Reacts to the two spinners on the ideas screen, chosen by kind. Kind 0 is the filter spinner: it
 * sets sortMode and, on a change, logs the event and refreshes the query. Any other kind is the
 * sort spinner: it sets adapterMode and, on a change with a signed-in user, detaches a listener
 * from the active query and rebuilds the adapter's sorted list in the new order.
 */
package pl.bralavia.funnyweather.support;

import android.view.View;
import android.widget.AdapterView;

import pl.bralavia.funnyweather.AnalyticsLogger;
import pl.bralavia.funnyweather.databaseobjects.Idea;

import analytics.AnalyticsEvents;
import app.ideas.IdeasAdapter;
import androidx.recyclerview.widget.SortedList;
import app.ideas.IdeaSortedListCallback;
import app.util2.SelectionState;
import com.google.firebase.database.Query;

public final class IdeasSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final IdeasActivity activity;

    public IdeasSpinnerListener(final IdeasActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        switch (kind) {
            case 0: {
                final IdeasActivity activity = this.activity;
                final int previous = activity.sortMode;
                switch (position) {
                    case 0: {
                        activity.sortMode = 0;
                        break;
                    }
                    case 1: {
                        activity.sortMode = 1;
                        break;
                    }
                    // Positions past 1 leave sortMode unchanged and return before any logging.
                    default: {
                        return;
                    }
                }
                // Reselecting the mode that is already active does nothing.
                if (previous != activity.sortMode) {
                    AnalyticsLogger.instance.logItemEvent("filtering", "IdeasActivity");
                    activity.refreshQuery();
                }
                return;
            }
            default: {
                final IdeasActivity activity = this.activity;
                final int previous = activity.adapterMode;
                // Positions map 0 to -1, 1 to 1, 2 to -2 and 3 to 2. Any other position keeps the
                // old value, so the change check below fails and nothing happens.
                switch (position) {
                    case 0: {
                        activity.adapterMode = -1;
                        break;
                    }
                    case 1: {
                        activity.adapterMode = 1;
                        break;
                    }
                    case 2: {
                        activity.adapterMode = -2;
                        break;
                    }
                    case 3: {
                        activity.adapterMode = 2;
                        break;
                    }
                }
                if (activity.adapterMode != previous) {
                    AnalyticsEvents.log(AnalyticsLogger.instance,
                            "IdeasActivity", "sorting");
                    final IdeasActivity activity1 = this.activity;
                    // Without a signed-in user, the new mode is stored and logged but the list is
                    // not re-sorted.
                    if (activity1.user != null) {
                        final Query activeQuery = activity1.getActiveQuery();
                        if (activeQuery != null) {
                            activeQuery.removeEventListener(activity1.getBillingListener());
                        }
                        final IdeasAdapter adapter = activity1.adapter;
                        final int sorting = activity1.adapterMode;
                        // The adapter's own sortingMode prevents a rebuild when it already
                        // matches.
                        if (adapter.sortingMode != sorting) {
                            adapter.sortingMode = sorting;
                            final IdeaSortedListCallback callback = adapter.createSorter();
                            final int size = adapter.ideaList.getSize();
                            // A fresh list is built with the new comparator and sized to the old
                            // list's size; the old list is read from while the new one fills.
                            final SelectionState<Idea> sorted = new SelectionState<>(Idea.class, callback, size);
                            // batch the re-insertion so listeners are notified once
                            synchronized (sorted) {
                                final SortedList.Callback<Idea> current = sorted.callback;
                                // These are the same steps as SortedList.beginBatchedUpdates: the
                                // callback is wrapped in a BatchedCallback once, an existing
                                // wrapper is reused, and a callback that is already batched is
                                // left alone.
                                if (!(current instanceof SortedList.BatchedCallback)) {
                                    if (sorted.batchingCallback == null) {
                                        sorted.batchingCallback = new SortedList.BatchedCallback<>(current);
                                    }
                                    sorted.callback = sorted.batchingCallback;
                                }
                            }
                            for (int i = 0; i < size; i++) {
                                sorted.add(adapter.ideaList.get(i), true);
                            }
                            // endBatch flushes the queued notifications, so it must come after all
                            // the adds and before the new list is swapped in.
                            sorted.endBatch();
                            adapter.ideaList = sorted;
                            // A full refresh is used because every position may have moved.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
