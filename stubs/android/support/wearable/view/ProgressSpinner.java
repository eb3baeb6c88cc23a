// Stand-in for the Wearable Support Library's ProgressSpinner (com.google.android.support:wearable, not
// served here): an indeterminate spinner that the watch app hides once it shows its content.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressSpinner extends ProgressBar {
    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
