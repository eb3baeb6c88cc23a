package com.zalbeto.android.core.extensions;

import com.zalbeto.shadow.arrow.core.Option;
import com.zalbeto.shadow.arrow.core.Try;

import java.util.List;

import kotlin.a;

import pl.bralavia.funnyweather.gj.d;
import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"firstOption", "Lcom/zalbeto/shadow/arrow/core/Option;", "E", "", "sdk-core_release"}, Ɠ = "\0\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\0\u001a\u001c\u0010\0\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u0002*\b\u0012\u0004\u0012\u0002H\u00020\u0003\u00a8\u0006\u0004")
public final class ListExtensionsKt {

    public static final <E> Option<E> firstOption(List<? extends E> $receiver) {
        G.Ś($receiver, "$receiver");
        Try.Companion companion = Try.Companion;
        Try t;
        try {
            t = (Try) new Try.Success<>(d.Ŗ($receiver));
        } catch (Throwable e) {
            t = (Try) new Try.Failure<>(e);
        }
        return t.toOption();
    }
}
