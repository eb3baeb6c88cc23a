package com.zalbeto.android.core.extensions;

import android.net.wifi.WifiManager;

import kotlin.a;

import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"releaseIfAcquired", "", "Landroid/net/wifi/WifiManager$WifiLock;", "Landroid/net/wifi/WifiManager;", "sdk-core_release"}, Ɠ = "\0\u0010\n\0\n\u0002\u0010\u000b\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u001a\u0010\u0010\0\u001a\u00020\u0001*\b\u0018\u00010\u0002R\u00020\u0003\u00a8\u0006\u0004")
public final class WifiManagerExtensionsKt {

    public static final boolean releaseIfAcquired(WifiManager.WifiLock $receiver) {
        Boolean b;
        boolean t2 = true;
        if ($receiver != null) {
            b = Boolean.valueOf($receiver.isHeld());
        } else {
            b = null;
        }
        if (G.Ɠ(b, Boolean.valueOf(t2))) {
            $receiver.release();
        } else {
            t2 = false;
        }
        return t2;
    }
}
