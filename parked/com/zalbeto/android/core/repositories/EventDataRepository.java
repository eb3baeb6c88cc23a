package com.zalbeto.android.core.repositories;

import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;
import com.zalbeto.shadow.io.requery.query.Condition;
import com.zalbeto.shadow.io.requery.sql.Configuration;
import com.zalbeto.shadow.io.requery.sql.KotlinEntityDataStore;

import java.util.List;

import kotlin.a;

import pl.bralavia.funnyweather.go.v;
import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"Lcom/zalbeto/android/core/repositories/EventDataRepository;", "E", "", "db", "Lcom/zalbeto/android/core/repositories/CoreDatabase;", "entityClass", "Lkotlin/reflect/KClass;", "timeAttribute", "Lcom/zalbeto/shadow/io/requery/meta/AttributeDelegate;", "", "Lcom/zalbeto/android/core/model/DateTime;", "(Lcom/zalbeto/android/core/repositories/CoreDatabase;Lkotlin/reflect/KClass;Lio/requery/meta/AttributeDelegate;)V", "dataStore", "Lcom/zalbeto/shadow/io/requery/sql/KotlinEntityDataStore;", "getDataStore", "()Lio/requery/sql/KotlinEntityDataStore;", "deleteAll", "", "deleteOlderThan", "last", "findNewest", "", "limit", "findNewestWithFilter", "condition", "Lcom/zalbeto/shadow/io/requery/query/Condition;", "findOldest", "save", "K", "event", "keyClass", "(Ljava/lang/Object;Lkotlin/reflect/KClass;)Ljava/lang/Object;", "saveAll", "events", "sdk-core_release"}, Ɠ = "\0H\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\t\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0010 \n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\t\b&\u0018\0*\b\b\0\u0010\u0001*\u00020\u00022\u00020\u0002B3\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00028\u00000\u0006\u0012\u0016\u0010\u0007\u001a\u0012\u0012\u0004\u0012\u00028\0\u0012\b\u0012\u00060\tj\u0002`\n0\b\u00a2\u0006\u0002\u0010\u000bJ\u0006\u0010\u0010\u001a\u00020\u0011J\u0012\u0010\u0012\u001a\u00020\u00112\n\u0010\u0013\u001a\u00060\tj\u0002`\nJ\u0014\u0010\u0014\u001a\b\u0012\u0004\u0012\u00028\u00000\u00152\u0006\u0010\u0016\u001a\u00020\u0011J$\u0010\u0017\u001a\b\u0012\u0004\u0012\u00028\u00000\u00152\u0006\u0010\u0016\u001a\u00020\u00112\u000e\u0010\u0018\u001a\n\u0012\u0002\b\u0003\u0012\u0002\b\u00030\u0019J\u0014\u0010\u001a\u001a\b\u0012\u0004\u0012\u00028\u00000\u00152\u0006\u0010\u0016\u001a\u00020\u0011J+\u0010\u001b\u001a\u0002H\u001c\"\b\b\u0001\u0010\u001c*\u00020\u00022\u0006\u0010\u001d\u001a\u00028\u00002\f\u0010\u001e\u001a\b\u0012\u0004\u0012\u0002H\u001c0\u0006\u00a2\u0006\u0002\u0010\u001fJ\u0014\u0010 \u001a\u00020\u00112\f\u0010!\u001a\b\u0012\u0004\u0012\u00028\u00000\u0015R\u001a\u0010\f\u001a\b\u0012\u0004\u0012\u00028\u00000\rX\u0084\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u000e\u0010\u000fR\u0014\u0010\u0005\u001a\b\u0012\u0004\u0012\u00028\u00000\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001e\u0010\u0007\u001a\u0012\u0012\u0004\u0012\u00028\0\u0012\b\u0012\u00060\tj\u0002`\n0\bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\"")
public abstract class EventDataRepository<E> {

    private final KotlinEntityDataStore<E> dataStore;

    final AttributeDelegate<E, Long> timeAttribute;

    final pl.bralavia.funnyweather.gt.K<E> entityClass;

    public EventDataRepository(CoreDatabase coreDatabase, pl.bralavia.funnyweather.gt.K<E> entityClass, AttributeDelegate<E, Long> attributeDelegate) {
        G.Ś(coreDatabase, "db");
        G.Ś(entityClass, "entityClass");
        G.Ś(attributeDelegate, "timeAttribute");
        this.entityClass = entityClass;
        this.timeAttribute = attributeDelegate;
        Configuration configuration = coreDatabase.getConfiguration();
        G.Ɠ(configuration, "db.configuration");
        this.dataStore = new KotlinEntityDataStore<>(configuration);
    }

    public final int deleteAll() {
        Object invoke = this.dataStore.invoke((v) new EventDataRepository$deleteAll$1(this));
        G.Ɠ(invoke, "dataStore {\n      delete\u2026()\n        .value()\n    }");
        return ((Number) invoke).intValue();
    }

    public final int deleteOlderThan(long last) {
        Object invoke = this.dataStore.invoke((v) new EventDataRepository$deleteOlderThan$1(this, last));
        G.Ɠ(invoke, "dataStore {\n      delete\u2026()\n        .value()\n    }");
        return ((Number) invoke).intValue();
    }

    public final List<E> findNewestWithFilter(int limit, Condition<?, ?> condition) {
        G.Ś(condition, "condition");
        Object invoke = this.dataStore.invoke((v) new EventDataRepository$findNewestWithFilter$1(this, condition, limit));
        G.Ɠ(invoke, "dataStore {\n      select\u2026)\n        .toList()\n    }");
        return (List) invoke;
    }

    public final int saveAll(List<? extends E> list) {
        G.Ś(list, "events");
        return ((Number) this.dataStore.invoke((v) new EventDataRepository$saveAll$1(list))).intValue();
    }

    public final List<E> findNewest(int limit) {
        Object invoke = this.dataStore.invoke((v) new EventDataRepository$findNewest$1(this, limit));
        G.Ɠ(invoke, "dataStore {\n      select\u2026)\n        .toList()\n    }");
        return (List) invoke;
    }

    public final List<E> findOldest(int limit) {
        Object invoke = this.dataStore.invoke((v) new EventDataRepository$findOldest$1(this, limit));
        G.Ɠ(invoke, "dataStore {\n      select\u2026)\n        .toList()\n    }");
        return (List) invoke;
    }

    protected final KotlinEntityDataStore<E> getDataStore() {
        return this.dataStore;
    }

    public final <K> K save(E event, pl.bralavia.funnyweather.gt.K<K> keyClass) {
        G.Ś(event, "event");
        G.Ś(keyClass, "keyClass");
        return (K) this.dataStore.invoke((v) new EventDataRepository$save$1(event, keyClass));
    }
}
