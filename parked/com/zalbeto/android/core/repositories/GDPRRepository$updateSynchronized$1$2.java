/*
 * Exposes the id property of GDPRQuestionResponse as a shared Kotlin property reference; the
 * updateSynchronized query uses its name to find the attribute its where clause filters on.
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
 * Reference to `GDPRQuestionResponse.id`, used to find the matching query attribute.
 */
@Metadata
final class GDPRRepository$updateSynchronized$1$2 extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new GDPRRepository$updateSynchronized$1$2();

    @Nullable
    public Object get(@Nullable Object receiver) {
        // Casts the receiver, so a receiver of another type throws ClassCastException.
        return ((GDPRQuestionResponse)receiver).getId();
    }

    @NotNull
    public String getName() {
        // Changing this string breaks the attribute lookup, which then throws
        // UnsupportedOperationException.
        return "id";
    }

    @NotNull
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GDPRQuestionResponse.class);
    }

    @NotNull
    public String getSignature() {
        return "getId()J";
    }

    GDPRRepository$updateSynchronized$1$2() {
    }
}
