package com.zalbeto.android.core.repositories;

import com.zalbeto.android.core.model.GDPRQuestionResponse;
import com.zalbeto.shadow.io.requery.kotlin.BlockingEntityStore;
import com.zalbeto.shadow.io.requery.kotlin.Limit;
import com.zalbeto.shadow.io.requery.kotlin.Selection;
import com.zalbeto.shadow.io.requery.meta.Attribute;
import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.Type;
import com.zalbeto.shadow.io.requery.query.Expression;
import com.zalbeto.shadow.io.requery.query.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty1;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Selects the newest `GDPRQuestionResponse`, ordered by id descending.
 */
@Metadata(
  d1 = {"\u0000\u0016\n\u0000\n\u0002\u0010!\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0000\u0010\u0000\u001a&\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u0002 \u0003*\u0012\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u0002\u0018\u00010\u00040\u0001*\b\u0012\u0004\u0012\u00020\u00020\u0005H\n\u00a2\u0006\u0002\b\u0006"},
  d2 = {"<anonymous>", "", "Lcom/zalbeto/android/core/model/GDPRQuestionResponse;", "kotlin.jvm.PlatformType", "", "Lcom/zalbeto/shadow/io/requery/kotlin/BlockingEntityStore;", "invoke"}
)
final class GDPRRepository$findCurrent$1 extends Lambda
        implements Function1<BlockingEntityStore<GDPRQuestionResponse>, List<GDPRQuestionResponse>> {
    public static final GDPRRepository$findCurrent$1 INSTANCE = new GDPRRepository$findCurrent$1();

    public final List<GDPRQuestionResponse> invoke(@NotNull BlockingEntityStore<GDPRQuestionResponse> $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Selection selection = $receiver.select(Reflection.getOrCreateKotlinClass(GDPRQuestionResponse.class));
        KProperty1 idProperty = GDPRRepository$findCurrent$1$1.INSTANCE;
        Iterable types = (Iterable)AttributeDelegate.Companion.getTypes();
        Iterator typeIterator = types.iterator();
        ArrayList matchingTypes = new ArrayList();

        while(true) {
            if (!typeIterator.hasNext()) {
                break;
            }

            Object element = typeIterator.next();
            Type it = (Type)element;
            if (Intrinsics.areEqual(it.getClassType(), GDPRQuestionResponse.class) || Intrinsics.areEqual(it.getBaseType(), GDPRQuestionResponse.class)) {
                matchingTypes.add(element);
            }
        }

        Type type = (Type)CollectionsKt.firstOrNull((List)matchingTypes);
        if (type == null) {
            throw new UnsupportedOperationException(GDPRQuestionResponse.class.getSimpleName() + '.' + idProperty.getName() + " cannot be used in query");
        } else {
            Set attributes = type.getAttributes();
            Intrinsics.checkExpressionValueIsNotNull(attributes, "type.attributes");
            Iterator attributeIterator = ((Iterable)attributes).iterator();
            ArrayList matchingAttributes = new ArrayList();

            while(true) {
                if (!attributeIterator.hasNext()) {
                    break;
                }

                Object element = attributeIterator.next();
                Attribute it = (Attribute)element;
                String propertyName = it.getPropertyName();
                Intrinsics.checkExpressionValueIsNotNull(propertyName, "attribute.propertyName");
                if (StringsKt.equals(StringsKt.replace(propertyName, "get", "", false), idProperty.getName(), true)) {
                    matchingAttributes.add(element);
                }
            }

            Attribute attribute = (Attribute)CollectionsKt.firstOrNull((List)matchingAttributes);
            if (!(attribute instanceof AttributeDelegate)) {
                throw new UnsupportedOperationException(GDPRQuestionResponse.class.getSimpleName() + '.' + idProperty.getName() + " cannot be used in query");
            } else {
                return ((Result)((Limit)selection.orderBy((Expression)((AttributeDelegate)attribute).desc())).limit(1).get()).toList();
            }
        }
    }

    GDPRRepository$findCurrent$1() {
        super(1);
    }
}
