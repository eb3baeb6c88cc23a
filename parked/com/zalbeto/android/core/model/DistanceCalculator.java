package com.zalbeto.android.core.model;

import kotlin.a;

@a(Ś = {"Lcom/zalbeto/android/core/model/DistanceCalculator;", "", "()V", "fromSignal", "", "Lcom/zalbeto/android/core/model/Distance;", "rssi", "", "freq", "sdk-core_release"}, Ɠ = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002J\u001a\u0010\u0003\u001a\u00060\u0004j\u0002`\u00052\u0006\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\u0007¨\u0006\t")
public final class DistanceCalculator {
	public static final DistanceCalculator INSTANCE = new DistanceCalculator();

	private DistanceCalculator() {
	}

	// Distance estimate from signal strength using the free-space path loss formula
	public final double fromSignal( int rssi,  int freq) {
		return DistanceKt.getMeters( Math.pow(10.0, ((Math.abs(rssi) + (27.55 - (20.0 * Math.log10(freq)))) / 20.0)));
	}
}
