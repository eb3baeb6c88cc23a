/*
 * Starts PlacePickerActivity for a given Location2 and turns its result back into an
 * ActivityResult2. The location travels as its ordinal in an extra. Alongside it travels
 * startedFromIntro, fixed by which constructor was used.
 */
package pl.bralavia.funnyweather.support;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.contract.ActivityResultContract;

import app.log.Logger2;
import pl.bralavia.funnyweather.Location2;

public final class PlacePickerContract extends ActivityResultContract<Location2, ActivityResult2> {

    public PlacePickerContract() {
        startedFromIntro = false;
    }

    /**
     * The int value is ignored; choosing this overload only marks the picker as opened from the
     * intro.
     */
    public PlacePickerContract(@SuppressWarnings("UnusedParameters") int dummy) {
        startedFromIntro = true;
    }

    public final boolean startedFromIntro;

    @NonNull
    @Override
    public final Intent createIntent(@NonNull Context context, Location2 input) {
        // Input must be a Location2; it is sent as its ordinal, and parseResult maps it back by index into
        // Location2.entries, so that list must follow ordinal order.
        Location2 location2 = (Location2) input;
        return new Intent(context, PlacePickerActivity.class)
                .putExtra("pl.bralavia.funnyweather.extra.forLocation", location2.ordinal())
                .putExtra("pl.bralavia.funnyweather.extra.startedFromIntro", startedFromIntro);
    }

    @Override
    public final ActivityResult2 parseResult(int resultCode, @Nullable Intent intent) {
        // With no returned intent the location is null and nothing is reported.
        if (intent == null) return new ActivityResult2(null, resultCode);
        int locId = intent.getIntExtra("pl.bralavia.funnyweather.extra.forLocation", -1);

        // Example: -1 from a missing extra, or 7 when there are seven entries, both give null,
        // which is reported but still returned together with the result code.
        Location2 location = locId >= 0 && locId < Location2.getEntries().size() ?
                Location2.getEntries().get(locId) : null;

        if (location == null) {
            Logger2.reportException(false, new IllegalArgumentException("Invalid Location id: " + locId));
        }

        return new ActivityResult2(location, resultCode);
    }
}
