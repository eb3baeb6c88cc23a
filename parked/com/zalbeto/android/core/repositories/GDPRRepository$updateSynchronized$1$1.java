/*
 * Exposes the synced property of GDPRQuestionResponse as a shared Kotlin property reference; the
 * updateSynchronized query uses its name to find the attribute it sets.
 */
package com.zalbeto.android.core.repositories;

import com.zalbeto.android.core.model.GDPRQuestionResponse;

import kotlin.Metadata;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reference to `GDPRQuestionResponse.synced`, used to find the matching query attribute.
 */
@Metadata
final class GDPRRepository$updateSynchronized$1$1 extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new GDPRRepository$updateSynchronized$1$1();

    @Nullable
    public Object get(@Nullable Object receiver) {
        return ((GDPRQuestionResponse)receiver).getSynced();
    }

    @NotNull
    public String getName() {
        // Matched after "get" is stripped from attribute property names, ignoring case:
        // "getSynced" becomes "Synced", which equals this name.
        return "synced";
    }

    @NotNull
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GDPRQuestionResponse.class);
    }

    @NotNull
    public String getSignature() {
        // The getter returns a boxed Boolean, so get may yield null.
        return "getSynced()Ljava/lang/Boolean;";
    }

    GDPRRepository$updateSynchronized$1$1() {
    }
}
