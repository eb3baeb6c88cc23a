package com.zalbeto.android.core.extensions;

import com.zalbeto.shadow.com.evernote.android.job.JobRequest.Builder;
import com.zalbeto.shadow.com.kizitonwose.time.Interval;

import kotlin.a;

import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"setExecutionWindow", "Lcom/zalbeto/shadow/com/evernote/android/job/JobRequest$Builder;", "start", "Lcom/zalbeto/shadow/com/kizitonwose/time/Interval;", "end", "setPeriodic", "interval", "sdk-core_release"}, Ɠ = "\0\u0010\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\u001a\"\u0010\0\u001a\u00020\u0001*\u00020\u00012\n\u0010\u0002\u001a\u0006\u0012\u0002\b\u00030\u00032\n\u0010\u0004\u001a\u0006\u0012\u0002\b\u00030\u0003\u001a\u0016\u0010\u0005\u001a\u00020\u0001*\u00020\u00012\n\u0010\u0006\u001a\u0006\u0012\u0002\b\u00030\u0003\u00a8\u0006\u0007")
public final class JobRequestExtensionsKt {

    public static final Builder setExecutionWindow(Builder $receiver, Interval<?> start, Interval<?> end) {
        G.Ś($receiver, "$receiver");
        G.Ś(start, "start");
        G.Ś(end, "end");
        Builder _this2 = $receiver;
        long t2 = start.getInMilliseconds().getLongValue();
        long start0$iv = t2;
        Interval<?> end0$iv = end;
        Builder builder = _this2.setExecutionWindow(start0$iv, end0$iv.getInMilliseconds().getLongValue());
        String str = "this.setExecutionWindow(…inMilliseconds.longValue)";
        G.Ɠ(builder, str);
        return builder;
    }

    public static final Builder setPeriodic(Builder $receiver, Interval<?> interval) {
        G.Ś($receiver, "$receiver");
        G.Ś(interval, "interval");
        Builder _this = $receiver;
        Builder builder = _this.setPeriodic(interval.getInMilliseconds().getLongValue());
        G.Ɠ(builder, "this.setPeriodic(interva…inMilliseconds.longValue)");
        return builder;
    }
}
