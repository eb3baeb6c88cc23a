package com.zalbeto.android.core.repositories;

import com.zalbeto.android.core.model.Gateway;
import com.zalbeto.android.core.model.GatewayType;
import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;

import kotlin.Metadata;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

/**
 * `GatewayRepository` handles persistence for `Gateway` models.
 *
 * @param db a `CoreDatabase`
 */
@Metadata(
  d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005\u00a8\u0006\u0006"},
  d2 = {"Lcom/zalbeto/android/core/repositories/GatewayRepository;", "Lcom/zalbeto/android/core/repositories/EventDataRepository;", "Lcom/zalbeto/android/core/model/Gateway;", "db", "Lcom/zalbeto/android/core/repositories/CoreDatabase;", "(Lcom/zalbeto/android/core/repositories/CoreDatabase;)V", "sdk-core_release"}
)
public final class GatewayRepository extends EventDataRepository<Gateway> {
    public GatewayRepository(@NotNull CoreDatabase db) {
        super(db, Reflection.getOrCreateKotlinClass(Gateway.class), (AttributeDelegate)GatewayType.VISIBLE_AT);
    }
}
