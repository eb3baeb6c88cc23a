package com.zalbeto.android.core.model;

import kotlin.a;

@a(Ś = {"DateTime", "", "sdk-core_release"}, Ɠ = "\0\b\n\0\n\u0002\u0010\t\n\0*\n\u0010\0\"\u00020\u00012\u00020\u0001¨\u0006\u0002")
public final class DateTimeKt {
}
