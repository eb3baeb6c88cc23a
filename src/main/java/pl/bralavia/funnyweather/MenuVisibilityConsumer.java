/*
 * Consumer whose action depends on kind. Kind 0, which the no-argument constructor sets, reports
 * the given Throwable through Logger2.reportException with true. Kind 1 hides a MenuItem, and any
 * other kind shows it. Passing the wrong object type throws ClassCastException.
 */
package pl.bralavia.funnyweather;

import android.view.MenuItem;

import app.log.Logger2;

import java.util.function.Consumer;

public final class MenuVisibilityConsumer implements Consumer {
    public final int kind;

    public MenuVisibilityConsumer() {
        this.kind = 0;
    }

    public MenuVisibilityConsumer(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Logger2.reportException(true, (Throwable) obj);
                return;
            case 1:
                ((MenuItem) obj).setVisible(false);
                return;
            default:
                ((MenuItem) obj).setVisible(true);
                return;
        }
    }
}
