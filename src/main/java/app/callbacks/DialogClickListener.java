package app.callbacks;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

/**
 * Button of the ad web view's geolocation prompt: mode 0 grants the origin in message, any other
 * mode denies it; neither answer is retained.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final GeolocationPermissions.Callback callback;
    public final String message;
    public final int mode;

    public DialogClickListener(GeolocationPermissions.Callback callback, String message, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                callback.invoke(message, true, false);
                break;
            }

            default: {
                callback.invoke(message, false, false);
                break;
            }
        }
    }
}
