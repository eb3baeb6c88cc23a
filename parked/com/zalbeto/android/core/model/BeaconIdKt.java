package com.zalbeto.android.core.model;

import kotlin.a;

@a(Ś = {"Major", "", "Minor", "Name", "", "sdk-core_release"}, Ɠ = "\0\u0010\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0*\n\u0010\0\"\u00020\u00012\u00020\u0001*\n\u0010\u0002\"\u00020\u00012\u00020\u0001*\n\u0010\u0003\"\u00020\u00042\u00020\u0004\u00a8\u0006\u0005")
public final class BeaconIdKt {
}
