package app.callbacks;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultClickListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Buttons of the ad web view's JavaScript dialogs: mode 0 (alert OK) and mode 1 (confirm
        // OK) confirm the held JsResult, every other value (confirm cancel) cancels it.
        switch (mode) {
            case 0: {
                result.confirm();
                break;
            }

            case 1: {
                result.confirm();
                break;
            }

            default: {
                result.cancel();
                break;
            }
        }
    }
}
