/*
 * Handler bound to the given Looper; kind 1 processes messages whose obj is a C_2 holding an A_2
 * in Ɋ, and every other kind falls back to Handler's default. For what 1 it compares the A_2
 * against fields g and h of its zbc and clears whichever field still refers to it. It then either
 * calls b() or passes a[0] to listener a. It counts down latch f in both branches, and sets c to 3
 * when no exception escapes.
 */
package pl.bralavia.funnyweather;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.android.gms.auth.api.signin.internal.zbc;

import java.util.concurrent.CountDownLatch;

import w0.B_2;

import x0.A_2;
import x0.C_2;

public final class ResultHandler extends Handler {
    public final int kind;

    public ResultHandler(Looper looper, int i) {
        super(looper);
        this.kind = i;
    }

    @Override
    public void handleMessage(Message message) {
        switch (this.kind) {
            default:
                super.handleMessage(message);
                return;
            case 1: {
                C_2 workMessage = (C_2) message.obj;
                int i = message.what;
                if (i != 1) {
                    if (i != 2) {
                        return;
                    }
                    A_2 workHandle = workMessage.Ɋ;
                    // For what 2 the code only dereferences Ɋ, so a null there throws
                    // NullPointerException; any other what value is ignored.
                    workHandle.getClass();
                    return;
                }
                A_2 workHandle2 = workMessage.Ɋ;
                Object obj = workMessage.a[0];
                if (workHandle2.d.get()) {
                    CountDownLatch countDownLatch = workHandle2.f;
                    try {
                        zbc currentValue = workHandle2.g;
                        // Identity checks mean only the A_2 currently stored in g or h changes
                        // zbc; an outdated one leaves both fields as they are.
                        if (currentValue.h == workHandle2) {
                            SystemClock.uptimeMillis();
                            currentValue.h = null;
                            currentValue.b();
                        }
                    } finally {
                        countDownLatch.countDown();
                    }
                } else {
                    try {
                        zbc currentValue2 = workHandle2.g;
                        if (currentValue2.g == workHandle2) {
                            // When zbc.c is true the g field stays set and no listener call is
                            // made, though the latch is still released.
                            if (!currentValue2.c) {
                                SystemClock.uptimeMillis();
                                currentValue2.g = null;
                                B_2 resultListener = currentValue2.a;
                                if (resultListener != null) {
                                    // g() receives the value on the main thread and h() on any
                                    // other thread.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        resultListener.g(obj);
                                    } else {
                                        resultListener.h(obj);
                                    }
                                }
                            }
                        } else if (currentValue2.h == workHandle2) {
                            SystemClock.uptimeMillis();
                            currentValue2.h = null;
                            currentValue2.b();
                        }
                    } finally {
                        workHandle2.f.countDown();
                    }
                }
                workHandle2.c = 3;
                return;
            }
        }
    }

}
