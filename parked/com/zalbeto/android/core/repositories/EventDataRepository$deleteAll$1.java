package com.zalbeto.android.core.repositories;

import com.zalbeto.shadow.io.requery.kotlin.BlockingEntityStore;
import com.zalbeto.shadow.io.requery.query.Scalar;

import kotlin.a;

import pl.bralavia.funnyweather.go.v;
import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"<anonymous>", "", "kotlin.jvm.PlatformType", "E", "", "Lcom/zalbeto/shadow/io/requery/kotlin/BlockingEntityStore;", "invoke", "(Lio/requery/kotlin/BlockingEntityStore;)Ljava/lang/Integer;"}, Ɠ = "\0\u0016\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001\"\b\b\0\u0010\u0003*\u00020\u0004*\b\u0012\u0004\u0012\u0002H\u00030\u0005H\n\u00a2\u0006\u0004\b\u0006\u0010\u0007")
final class EventDataRepository$deleteAll$1 extends pl.bralavia.funnyweather.gp.a implements v {
    final EventDataRepository this$0;

    EventDataRepository$deleteAll$1(EventDataRepository repository) {
        super(1);
        this$0 = repository;
    }

    public final Integer invoke(BlockingEntityStore $receiver) {
        G.Ś($receiver, "$receiver");
        Object deleted = ((Scalar) $receiver.delete(this$0.entityClass).get()).value();
        G.Ɠ(deleted, "delete(entityClass)\n    \u2026  .get()\n        .value()");
        return (Integer) deleted;
    }

    @Override
    public Object invoke(Object receiver) {
        return invoke((BlockingEntityStore) receiver);
    }
}
