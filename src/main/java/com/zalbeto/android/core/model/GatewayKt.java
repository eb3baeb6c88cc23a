package com.zalbeto.android.core.model;

import kotlin.Metadata;

@Metadata(
   d1 = {"\0\n\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002*\n\u0010\0\"\u00020\u00012\u00020\u0001*\n\u0010\u0002\"\u00020\u00012\u00020\u0001\u00a8\u0006\u0003"},
   d2 = {"BSSID", "", "SSID", "sdk-core_release"}
)
public final class GatewayKt {
}
