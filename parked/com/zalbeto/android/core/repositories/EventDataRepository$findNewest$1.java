package com.zalbeto.android.core.repositories;

import com.zalbeto.shadow.io.requery.kotlin.BlockingEntityStore;
import com.zalbeto.shadow.io.requery.kotlin.Limit;
import com.zalbeto.shadow.io.requery.query.Expression;
import com.zalbeto.shadow.io.requery.query.Result;

import java.util.List;

import kotlin.a;

import pl.bralavia.funnyweather.go.v;
import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"<anonymous>", "", "E", "kotlin.jvm.PlatformType", "", "", "Lcom/zalbeto/shadow/io/requery/kotlin/BlockingEntityStore;", "invoke"}, Ɠ = "\0\u0018\n\0\n\u0002\u0010!\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a&\u0012\f\u0012\n \u0003*\u0004\u0018\u0001H\u0002H\u0002 \u0003*\u0012\u0012\f\u0012\n \u0003*\u0004\u0018\u0001H\u0002H\u0002\u0018\u00010\u00040\u0001\"\b\b\0\u0010\u0002*\u00020\u0005*\b\u0012\u0004\u0012\u0002H\u00020\u0006H\n\u00a2\u0006\u0002\b\u0007")
final class EventDataRepository$findNewest$1 extends pl.bralavia.funnyweather.gp.a implements v {
    final EventDataRepository this$0;
    final int $limit;

    EventDataRepository$findNewest$1(EventDataRepository repository, int limit) {
        super(1);
        this$0 = repository;
        $limit = limit;
    }

    @Override
    public Object invoke(Object receiver) {
        return invoke((BlockingEntityStore) receiver);
    }

    public final List invoke(BlockingEntityStore $receiver) {
        G.Ś($receiver, "$receiver");
        List list = ((Result) ((Limit) $receiver.select(this$0.entityClass)
                .orderBy((Expression) this$0.timeAttribute.desc())).limit($limit).get()).toList();
        G.Ɠ(list, "select(entityClass)\n    \u2026 .get()\n        .toList()");
        return list;
    }
}
