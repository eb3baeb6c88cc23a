package com.zalbeto.android.core.repositories;

import com.zalbeto.shadow.io.requery.kotlin.BlockingEntityStore;

import kotlin.a;

import pl.bralavia.funnyweather.go.v;
import pl.bralavia.funnyweather.gp.G;
import pl.bralavia.funnyweather.gt.K;

@a(Ś = {"<anonymous>", "K", "", "E", "Lcom/zalbeto/shadow/io/requery/kotlin/BlockingEntityStore;", "invoke", "(Lio/requery/kotlin/BlockingEntityStore;)Ljava/lang/Object;"}, Ɠ = "\0\u0012\n\u0002\b\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u0002H\u0001\"\b\b\0\u0010\u0001*\u00020\u0002\"\b\b\u0001\u0010\u0003*\u00020\u0002*\b\u0012\u0004\u0012\u0002H\u00030\u0004H\n\u00a2\u0006\u0004\b\u0005\u0010\u0006")
final class EventDataRepository$save$1 extends pl.bralavia.funnyweather.gp.a implements v {
    final Object $event;
    final K $keyClass;

    EventDataRepository$save$1(Object event, K keyClass) {
        super(1);
        $event = event;
        $keyClass = keyClass;
    }

    public final Object invoke(BlockingEntityStore $receiver) {
        G.Ś($receiver, "$receiver");
        // inserts the event and returns its generated key
        return $receiver.insert($event, $keyClass);
    }

    @Override
    public Object invoke(Object receiver) {
        return invoke((BlockingEntityStore) receiver);
    }
}
