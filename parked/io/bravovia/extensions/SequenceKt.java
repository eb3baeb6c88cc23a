/*
 * Maps elements while swallowing failures: an element whose transform throws, or returns null, is
 * left out of the result. The Sequence form is lazy and reruns the block each time the sequence is
 * iterated. The Collection form runs the block once per element and collects into a new ArrayList.
 * loop runs a side-effect block over a collection and then returns the list that
 * CollectionUtils.toList gives for it.
 */
package io.bravovia.extensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Metadata;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.TransformingSequence;

import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.CollectionUtils;
import pl.bralavia.funnyweather.functions.Function1;
import pl.bralavia.funnyweather.lambda.Lambda;
import io.bravovia.extensions.Sequence;
import pl.bralavia.funnyweather.sequences.NullPredicate;

@Metadata
public final class SequenceKt {
    public static final <T,R> Sequence<R> mapTry(Sequence<? extends T> $this$mapTry, final Function1<? super T, ? extends R> block) {
        NullChecks.checkNotNull($this$mapTry, "$this$mapTry");
        NullChecks.checkNotNull(block, "block");
        // Wraps the caller's block so that any Throwable becomes a null result, which the
        // filtering step below then drops.
        @Metadata
        final class TryTransform extends Lambda implements Function1<T, R> {
            public final Function1 block;

            public TryTransform(Function1 bl) {
                super(1);
                this.block = bl;
            }

            @Override
            public final R invoke(T instance) {
                try {
                    return (R) block.invoke(instance);
                } catch (Throwable th) {
                    return null;
                }
            }
        }

        TryTransform tryTransform = new TryTransform(block);
        NullChecks.checkNotNull($this$mapTry, "$this$mapNotNull");
        NullChecks.checkNotNull(tryTransform, "transform");
        // TransformingSequence applies the wrapper lazily. FilteringSequence with false and
        // NullPredicate then keeps only the elements the predicate rejects, so nulls from failures
        // and genuine null results both vanish. For inputs 1, 2, 3 where the block throws on 2,
        // the result yields two elements.
        Sequence transform = new TransformingSequence($this$mapTry, tryTransform);
        NullChecks.checkNotNull(transform, "$this$filterNotNull");
        NullPredicate predicate = NullPredicate.INSTANCE;
        NullChecks.checkNotNull(transform, "$this$filterNot");
        NullChecks.checkNotNull(predicate, "predicate");
        return new FilteringSequence(transform, false, predicate);
    }

    public static final <T> List<T> loop(Collection<? extends T> $this$loop, Function1<? super T, pl.bralavia.funnyweather.base.Unit> block) {
        NullChecks.checkNotNull($this$loop, "$this$loop");
        NullChecks.checkNotNull(block, "block");
        for (T element : $this$loop) {
            block.invoke(element);
        }
        return CollectionUtils.toList($this$loop);
    }

    public static final <T, R> List<R> mapTry(Collection<? extends T> $this$mapTry, Function1<? super T, ? extends R> block) {
        NullChecks.checkNotNull($this$mapTry, "$this$mapTry");
        NullChecks.checkNotNull(block, "block");
        // Eager version: a null from the block and a thrown exception are treated the same, so the
        // result cannot tell them apart; parsing "1", "x", "3" as numbers gives a two-element
        // list.
        Collection destination = new ArrayList();
        for (T element : $this$mapTry) {
            Object obj;
            try {
                obj = block.invoke(element);
            } catch (Throwable th) {
                obj = null;
            }
            if (obj != null) {
                destination.add(obj);
            }
        }
        return (List) destination;
    }
}
