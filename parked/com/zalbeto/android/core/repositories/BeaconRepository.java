package com.zalbeto.android.core.repositories;

import com.zalbeto.android.core.model.BeaconEntity;
import com.zalbeto.android.core.model.BeaconEntityType;
import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;

import kotlin.a;

import pl.bralavia.funnyweather.gp.c;

@a(Ś = {"Lcom/zalbeto/android/core/repositories/BeaconRepository;", "Lcom/zalbeto/android/core/repositories/EventDataRepository;", "Lcom/zalbeto/android/core/model/BeaconEntity;", "db", "Lcom/zalbeto/android/core/repositories/CoreDatabase;", "(Lcom/zalbeto/android/core/repositories/CoreDatabase;)V", "sdk-core_release"}, Ɠ = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004¢\u0006\u0002\u0010\u0005¨\u0006\u0006")
public final class BeaconRepository extends EventDataRepository<BeaconEntity> {
    public BeaconRepository(CoreDatabase db) {
        super(db, c.Ɠ(BeaconEntity.class), (AttributeDelegate) BeaconEntityType.STARTED_AT);
    }
}
