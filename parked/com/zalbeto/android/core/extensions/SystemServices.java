package com.zalbeto.android.core.extensions;

import android.app.NotificationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import kotlin.a;

import pl.bralavia.funnyweather.go.v;

@a(Ś = {"Lcom/zalbeto/android/core/extensions/SystemServices;", "", "withNotificationManagerOr", "A", "default", "block", "Lkotlin/Function1;", "Landroid/app/NotificationManager;", "(Ljava/lang/Object;Lkotlin/jvm/functions/Function1;)Ljava/lang/Object;", "withTelephonyManagerOr", "Landroid/telephony/TelephonyManager;", "withWifiMangerOr", "Landroid/net/wifi/WifiManager;", "sdk-core_release"}, Ɠ = "\0$\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J/\u0010\u0002\u001a\u0002H\u0003\"\u0004\b\0\u0010\u00032\u0006\u0010\u0004\u001a\u0002H\u00032\u0012\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u0002H\u00030\u0006H&\u00a2\u0006\u0002\u0010\bJ/\u0010\t\u001a\u0002H\u0003\"\u0004\b\0\u0010\u00032\u0006\u0010\u0004\u001a\u0002H\u00032\u0012\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00020\n\u0012\u0004\u0012\u0002H\u00030\u0006H&\u00a2\u0006\u0002\u0010\bJ/\u0010\u000b\u001a\u0002H\u0003\"\u0004\b\0\u0010\u00032\u0006\u0010\u0004\u001a\u0002H\u00032\u0012\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00020\f\u0012\u0004\u0012\u0002H\u00030\u0006H&\u00a2\u0006\u0002\u0010\b\u00a8\u0006\r")
public interface SystemServices {

    <A> A withNotificationManagerOr(A defaultValue, v<? super NotificationManager, ? extends A> block);

    <A> A withTelephonyManagerOr(A defaultValue, v<? super TelephonyManager, ? extends A> block);

    <A> A withWifiMangerOr(A defaultValue, v<? super WifiManager, ? extends A> block);
}
