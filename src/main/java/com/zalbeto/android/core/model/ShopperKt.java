package com.zalbeto.android.core.model;

import kotlin.Metadata;

@Metadata(
   d1 = {"\0\b\n\0\n\u0002\u0018\u0002\n\0*\n\u0010\0\"\u00020\u00012\u00020\u0001\u00a8\u0006\u0002"},
   d2 = {"AdId", "Ljava/util/UUID;", "sdk-core_release"}
)
public final class ShopperKt {
}
