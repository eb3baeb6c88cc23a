package com.zalbeto.android.core.model;

import android.content.Context;

import kotlin.a;

@a(Ś = {"Lcom/zalbeto/android/core/model/ZalbetoLifecycleListener;", "", "onUnexpectedStop", "", "context", "Landroid/content/Context;", "reason", "Lcom/zalbeto/android/core/model/ZalbetoStoppedReason;", "sdk-core_release"}, Ɠ = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0018\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u0007H&¨\u0006\b")
public interface ZalbetoLifecycleListener {
	void onUnexpectedStop(Context context, ZalbetoStoppedReason reason);
}
