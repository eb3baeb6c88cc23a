package com.zalbeto.android.core.model;

import kotlin.a;

@a(Ś = {"Lcom/zalbeto/android/core/model/EventHandler;", "", "next", "Lcom/zalbeto/android/core/model/ZalbetoState;", "sdkAction", "Lcom/zalbeto/android/core/model/SdkAction;", "sdk-core_release"}, Ɠ = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bb\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&¨\u0006\u0006")
interface EventHandler {
	ZalbetoState next( SdkAction sdkAction);
}
