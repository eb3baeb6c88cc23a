package com.zalbeto.android.core.model;

import kotlin.a;

import pl.bralavia.funnyweather.gp.G;

@a(Ś = {"meters", "", "Lcom/zalbeto/android/core/model/Distance;", "", "getMeters", "(Ljava/lang/Number;)D", "Distance", "sdk-core_release"}, Ɠ = "\0\u0012\n\0\n\u0002\u0010\u0006\n\u0002\u0018\u0002\n\u0002\u0010\u0004\n\u0002\b\u0004\"\u0019\u0010\0\u001a\u00060\u0001j\u0002`\u0002*\u00020\u00038F¢\u0006\u0006\u001a\u0004\b\u0004\u0010\u0005*\n\u0010\u0006\"\u00020\u00012\u00020\u0001¨\u0006\u0007")
public final class DistanceKt {
	public static final double getMeters( Number receiver$0) {
		G.Ś(receiver$0,
				"$receiver");
		return receiver$0.doubleValue();
	}
}
