package com.zalbeto.android.core.repositories;

import com.zalbeto.shadow.io.requery.kotlin.BlockingEntityStore;

import java.util.List;

import kotlin.a;

import pl.bralavia.funnyweather.gj.d;
import pl.bralavia.funnyweather.go.v;
import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"<anonymous>", "", "E", "", "Lcom/zalbeto/shadow/io/requery/kotlin/BlockingEntityStore;", "invoke"}, Ɠ = "\0\u0012\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001\"\b\b\0\u0010\u0002*\u00020\u0003*\b\u0012\u0004\u0012\u0002H\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005")
final class EventDataRepository$saveAll$1 extends pl.bralavia.funnyweather.gp.a implements v {
    final List $events;

    EventDataRepository$saveAll$1(List events) {
        super(1);
        $events = events;
    }

    public final int invoke(BlockingEntityStore $receiver) {
        G.Ś($receiver, "$receiver");
        return d.Ȳ($receiver.insert((Iterable) $events));
    }

    @Override
    public Object invoke(Object receiver) {
        return invoke((BlockingEntityStore) receiver);
    }
}
