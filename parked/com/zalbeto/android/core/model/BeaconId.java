package com.zalbeto.android.core.model;

import kotlin.a;

import pl.bralavia.funnyweather.gp.Q;

@a(Ś = {"Lcom/zalbeto/android/core/model/BeaconId;", "", "()V", "Lcom/zalbeto/android/core/model/IBeaconId;", "Lcom/zalbeto/android/core/model/PhysicalId;", "sdk-core_release"}, Ɠ = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\b6\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u0082\u0001\u0002\u0003\u0004\u00a8\u0006\u0005")
public abstract class BeaconId {
    private BeaconId() {
    }

    public BeaconId(Q marker) {
        this();
    }
}
