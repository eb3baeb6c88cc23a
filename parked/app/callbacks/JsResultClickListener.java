package app.callbacks;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.inmobi.media.ub$j;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultClickListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Three routes for the held JsResult: mode 0, mode 1, and every other value to ub$j.c.
        switch (mode) {
            case 0: {
                ub$j.a(result, dialog, which);
                break;
            }

            case 1: {
                ub$j.b(result, dialog, which);
                break;
            }

            default: {
                ub$j.c(result, dialog, which);
                break;
            }
        }
    }
}
