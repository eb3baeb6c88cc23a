package com.zalbeto.android.core.model;

import kotlin.a;

@a(Ś = {"AppId", "", "VersionCode", "", "VersionName", "sdk-core_release"}, Ɠ = "\0\u0010\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\u0002\b\u0002*\n\u0010\0\"\u00020\u00012\u00020\u0001*\n\u0010\u0002\"\u00020\u00032\u00020\u0003*\n\u0010\u0004\"\u00020\u00012\u00020\u0001¨\u0006\u0005")
public final class DeviceKt {
}
