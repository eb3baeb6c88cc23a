package com.zalbeto.android.core.extensions;

import android.content.BroadcastReceiver;

import com.zalbeto.android.core.services.ZalbetoLogger;

import kotlin.a;
import kotlin.w;

import pl.bralavia.funnyweather.go.J;
import pl.bralavia.funnyweather.go.v;
import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"asyncReceive", "", "Landroid/content/BroadcastReceiver;", "logger", "Lcom/zalbeto/android/core/services/ZalbetoLogger;", "block", "Lkotlin/Function1;", "Landroid/content/BroadcastReceiver$PendingResult;", "safeReceive", "Lkotlin/Function0;", "sdk-core_release"}, Ɠ = "\0\"\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\u001a&\u0010\0\u001a\u00020\u0001*\u00020\u00022\u0006\u0010\u0003\u001a\u00020\u00042\u0012\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\u00010\u0006\u001a \u0010\b\u001a\u00020\u0001*\u00020\u00022\u0006\u0010\u0003\u001a\u00020\u00042\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00010\t\u00a8\u0006\n")
public final class BroadcastReceiverExtensionsKt {

    public static final void asyncReceive(
            final BroadcastReceiver $receiver,
            final ZalbetoLogger logger,
            final v<? super BroadcastReceiver.PendingResult, w> block) {
        G.Ś($receiver, "$receiver");
        G.Ś(logger, "logger");
        G.Ś(block, "block");
        final BroadcastReceiver.PendingResult result = $receiver.goAsync();

        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    v<? super BroadcastReceiver.PendingResult, w> localBlock = block;
                    BroadcastReceiver.PendingResult pendingResult = result;
                    G.Ɠ(pendingResult, "result");
                    localBlock.invoke(pendingResult);
                } catch (Throwable e) {
                    {
                        Class _clazz = $receiver.getClass();
                        String tag = "javaClass.simpleName";
                        G.Ɠ((Object) _clazz.getSimpleName(), tag);
                        logger.e(_clazz.getSimpleName(), "Error processing broadcast in background thread", e);
                    }
                } finally {

                    result.finish();

                }
            }
        }).start();
    }

    public static final void safeReceive(BroadcastReceiver $receiver, ZalbetoLogger logger, J<w> block) {
        G.Ś($receiver, "$receiver");
        G.Ś(logger, "logger");
        G.Ś(block, "block");
        try {
            block.invoke();
        } catch (Throwable e) {
            String tag = "javaClass.simpleName";
            Class _clazz = $receiver.getClass();
            G.Ɠ((Object) _clazz.getSimpleName(), tag);
            logger.e(_clazz.getSimpleName(), "Error processing broadcast", e);
        }
    }
}
