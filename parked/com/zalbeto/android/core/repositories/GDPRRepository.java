package com.zalbeto.android.core.repositories;

import com.zalbeto.android.core.extensions.ListExtensionsKt;
import com.zalbeto.android.core.model.GDPRQuestionResponse;
import com.zalbeto.android.core.model.GDPRQuestionResponseType;
import com.zalbeto.shadow.arrow.core.Option;
import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;

import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

/**
 * `GDPRRepository` handles persistence for `GDPRQuestionResponse` models.
 *
 * @param db a `CoreDatabase`
 */
@Metadata(
        d1 = {"\u0000.\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0010\t\n\u0000\n\u0002\u0010\u000b\n\u0000\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\f\u0010\u0006\u001a\b\u0012\u0004\u0012\u00020\u00020\u0007J\u0016\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\r\u00a8\u0006\u000e"},
        d2 = {"Lcom/zalbeto/android/core/repositories/GDPRRepository;", "Lcom/zalbeto/android/core/repositories/EventDataRepository;", "Lcom/zalbeto/android/core/model/GDPRQuestionResponse;", "db", "Lcom/zalbeto/android/core/repositories/CoreDatabase;", "(Lcom/zalbeto/android/core/repositories/CoreDatabase;)V", "findCurrent", "Lcom/zalbeto/shadow/arrow/core/Option;", "updateSynchronized", "", "id", "", "synchronized", "", "sdk-core_release"}
)
public final class GDPRRepository extends EventDataRepository<GDPRQuestionResponse> {
    @NotNull
    public final Option<GDPRQuestionResponse> findCurrent() {
        Object current = getDataStore().invoke((Function1) GDPRRepository$findCurrent$1.INSTANCE);
        return ListExtensionsKt.firstOption((List) current);
    }

    public final int updateSynchronized(long id, final boolean synced) {
        Object updated = getDataStore().invoke((Function1) new GDPRRepository$updateSynchronized$1(synced, id));
        Intrinsics.checkExpressionValueIsNotNull(updated, "dataStore {\n      update…()\n        .value()\n    }");
        return ((Number) updated).intValue();
    }

    public GDPRRepository(@NotNull CoreDatabase db) {
        super(db, Reflection.getOrCreateKotlinClass(GDPRQuestionResponse.class), (AttributeDelegate)GDPRQuestionResponseType.DATE_TIME);
    }
}
