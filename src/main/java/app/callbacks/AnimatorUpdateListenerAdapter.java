/*
 * Animator update listener that passes each frame's ValueAnimator, together with the stored holder
 * and view, to a static t0_2 method. Mode 0 routes every update to t0_2.b and any other mode to
 * t0_2.a; the mode cannot change after construction.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.view.View;

import com.inmobi.media.s8;
import com.inmobi.media.t0_2;

public final class AnimatorUpdateListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final s8.a_2 holder;
    public final View view;
    public final int mode;

    public AnimatorUpdateListenerAdapter(s8.a_2 holder, View view, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (mode) {
            case 0: {
                t0_2.b(holder, view, animator);
                break;
            }

            default: {
                t0_2.a(holder, view, animator);
                break;
            }
        }
    }
}
