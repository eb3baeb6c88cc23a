/*
 * Exposes the id property of GDPRQuestionResponse as a shared Kotlin property reference; the
 * findCurrent query reads only its name to pick the attribute it orders by.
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
final class GDPRRepository$findCurrent$1$1 extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new GDPRRepository$findCurrent$1$1();

    @Nullable
    public Object get(@Nullable Object receiver) {
        return ((GDPRQuestionResponse)receiver).getId();
    }

    @NotNull
    public String getName() {
        // The query strips "get" from each attribute's property name and compares
        // case-insensitively, so "getId" becomes "Id" and matches this name.
        return "id";
    }

    @NotNull
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GDPRQuestionResponse.class);
    }

    @NotNull
    public String getSignature() {
        // J marks a primitive long return.
        return "getId()J";
    }

    GDPRRepository$findCurrent$1$1() {
    }
}
