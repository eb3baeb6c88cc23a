package com.zalbeto.android.core.model;

import com.zalbeto.shadow.com.kizitonwose.time.Interval;
import com.zalbeto.shadow.com.kizitonwose.time.TimeKt;

import kotlin.a;

import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"Lcom/zalbeto/android/core/model/Clock;", "", "()V", "beginningOfDay", "", "Lcom/zalbeto/android/core/model/DateTime;", "dateTime", "beginningOfToday", "day", "floorDiv", "x", "y", "floorMod", "hour", "minusDays", "days", "now", "timeAgo", "interval", "Lcom/zalbeto/shadow/com/kizitonwose/time/Interval;", "sdk-core_release"}, Ɠ = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\u0018\u0002\n\u0002\b\r\n\u0002\u0018\u0002\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010\u0003\u001a\u00060\u0004j\u0002`\u00052\n\u0010\u0006\u001a\u00060\u0004j\u0002`\u0005J\n\u0010\u0007\u001a\u00060\u0004j\u0002`\u0005J\u0016\u0010\b\u001a\u00060\u0004j\u0002`\u00052\n\u0010\u0006\u001a\u00060\u0004j\u0002`\u0005J\u0018\u0010\t\u001a\u00020\u00042\u0006\u0010\n\u001a\u00020\u00042\u0006\u0010\u000b\u001a\u00020\u0004H\u0002J\u0018\u0010\f\u001a\u00020\u00042\u0006\u0010\n\u001a\u00020\u00042\u0006\u0010\u000b\u001a\u00020\u0004H\u0002J\u0016\u0010\r\u001a\u00060\u0004j\u0002`\u00052\n\u0010\u0006\u001a\u00060\u0004j\u0002`\u0005J\u001a\u0010\u000e\u001a\u00020\u00042\n\u0010\u0006\u001a\u00060\u0004j\u0002`\u00052\u0006\u0010\u000f\u001a\u00020\u0004J\n\u0010\u0010\u001a\u00060\u0004j\u0002`\u0005J\u0016\u0010\u0011\u001a\u00060\u0004j\u0002`\u00052\n\u0010\u0012\u001a\u0006\u0012\u0002\b\u00030\u0013\u00a8\u0006\u0014")
public final class Clock {
    public static final Clock INSTANCE = new Clock();

    private Clock() {
    }

    // Division rounded toward negative infinity
    private final long floorDiv(long x, long y) {
        long quot = x / y;
        return (((x ^ y) < 0 && y * quot != x) ? -1 : 0) + quot;
    }

    private final long floorMod(long x, long y) {
        return x - (floorDiv(x, y) * y);
    }

    public final long beginningOfDay(long dateTime) {
        return dateTime - (dateTime % TimeKt.getDays(1).getInSeconds().getLongValue());
    }

    public final long beginningOfToday() {
        return beginningOfDay(now());
    }

    public final long day(long dateTime) {
        return dateTime / TimeKt.getDays(1).getInSeconds().getLongValue();
    }

    public final long hour(long dateTime) {
        long day = floorMod(dateTime, TimeKt.getDays(1).getInSeconds().getLongValue());
        return day / TimeKt.getHours(1).getInSeconds().getLongValue();
    }

    public final long minusDays(long dateTime, long days) {
        return dateTime - TimeKt.getDays(days).getInSeconds().getLongValue();
    }

    public final long now() {
        return DateTimeConverters.INSTANCE.fromMs(System.currentTimeMillis());
    }

    public final long timeAgo(Interval<?> interval) {
        G.Ś(interval, "interval");
        return now() - interval.getInSeconds().getLongValue();
    }
}
