package app.callbacks;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.inmobi.media.ub$j;

/**
 * Carries the geolocation callback and message into the dialog click; mode 0 uses ub$j.a, any
 * other mode ub$j.b.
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
                ub$j.a(callback, message, dialog, which);
                break;
            }

            default: {
                ub$j.b(callback, message, dialog, which);
                break;
            }
        }
    }
}
