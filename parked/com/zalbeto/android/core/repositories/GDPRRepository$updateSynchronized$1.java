package com.zalbeto.android.core.repositories;

import com.zalbeto.android.core.model.GDPRQuestionResponse;
import com.zalbeto.shadow.io.requery.kotlin.BlockingEntityStore;
import com.zalbeto.shadow.io.requery.kotlin.Update;
import com.zalbeto.shadow.io.requery.meta.Attribute;
import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.Type;
import com.zalbeto.shadow.io.requery.query.Condition;
import com.zalbeto.shadow.io.requery.query.Expression;
import com.zalbeto.shadow.io.requery.query.Scalar;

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
 * Sets the synced flag of the `GDPRQuestionResponse` with the given id and returns the updated row count.
 */
@Metadata(
  d1 = {"\u0000\u0014\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0000\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001*\b\u0012\u0004\u0012\u00020\u00040\u0003H\n\u00a2\u0006\u0004\b\u0005\u0010\u0006"},
  d2 = {"<anonymous>", "", "kotlin.jvm.PlatformType", "Lcom/zalbeto/shadow/io/requery/kotlin/BlockingEntityStore;", "Lcom/zalbeto/android/core/model/GDPRQuestionResponse;", "invoke", "(Lio/requery/kotlin/BlockingEntityStore;)Ljava/lang/Integer;"}
)
final class GDPRRepository$updateSynchronized$1 extends Lambda
        implements Function1<BlockingEntityStore<GDPRQuestionResponse>, Integer> {
    final boolean $synced;
    final long $id;

    public final Integer invoke(@NotNull BlockingEntityStore<GDPRQuestionResponse> $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Update update = $receiver.update(Reflection.getOrCreateKotlinClass(GDPRQuestionResponse.class));
        KProperty1 syncedProperty = GDPRRepository$updateSynchronized$1$1.INSTANCE;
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
            throw new UnsupportedOperationException(GDPRQuestionResponse.class.getSimpleName() + '.' + syncedProperty.getName() + " cannot be used in query");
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
                if (StringsKt.equals(StringsKt.replace(propertyName, "get", "", false), syncedProperty.getName(), true)) {
                    matchingAttributes.add(element);
                }
            }

            Attribute syncedAttribute = (Attribute)CollectionsKt.firstOrNull((List)matchingAttributes);
            if (!(syncedAttribute instanceof AttributeDelegate)) {
                throw new UnsupportedOperationException(GDPRQuestionResponse.class.getSimpleName() + '.' + syncedProperty.getName() + " cannot be used in query");
            } else {
                Update syncedUpdate = update.set((Expression)(AttributeDelegate)syncedAttribute, this.$synced);
                KProperty1 idProperty = GDPRRepository$updateSynchronized$1$2.INSTANCE;
                Long idValue = this.$id;
                Iterable idTypes = (Iterable)AttributeDelegate.Companion.getTypes();
                Iterator idTypeIterator = idTypes.iterator();
                ArrayList matchingIdTypes = new ArrayList();

                while(true) {
                    if (!idTypeIterator.hasNext()) {
                        break;
                    }

                    Object element = idTypeIterator.next();
                    Type it = (Type)element;
                    if (Intrinsics.areEqual(it.getClassType(), GDPRQuestionResponse.class) || Intrinsics.areEqual(it.getBaseType(), GDPRQuestionResponse.class)) {
                        matchingIdTypes.add(element);
                    }
                }

                Type idType = (Type)CollectionsKt.firstOrNull((List)matchingIdTypes);
                if (idType == null) {
                    throw new UnsupportedOperationException(GDPRQuestionResponse.class.getSimpleName() + '.' + idProperty.getName() + " cannot be used in query");
                } else {
                    Set idAttributes = idType.getAttributes();
                    Intrinsics.checkExpressionValueIsNotNull(idAttributes, "type.attributes");
                    Iterator idAttributeIterator = ((Iterable)idAttributes).iterator();
                    ArrayList matchingIdAttributes = new ArrayList();

                    while(true) {
                        if (!idAttributeIterator.hasNext()) {
                            break;
                        }

                        Object element = idAttributeIterator.next();
                        Attribute it = (Attribute)element;
                        String propertyName = it.getPropertyName();
                        Intrinsics.checkExpressionValueIsNotNull(propertyName, "attribute.propertyName");
                        if (StringsKt.equals(StringsKt.replace(propertyName, "get", "", false), idProperty.getName(), true)) {
                            matchingIdAttributes.add(element);
                        }
                    }

                    Attribute idAttribute = (Attribute)CollectionsKt.firstOrNull((List)matchingIdAttributes);
                    if (!(idAttribute instanceof AttributeDelegate)) {
                        throw new UnsupportedOperationException(GDPRQuestionResponse.class.getSimpleName() + '.' + idProperty.getName() + " cannot be used in query");
                    } else {
                        Object updatedCount = ((Scalar)syncedUpdate.where((Condition)((AttributeDelegate)idAttribute).eq(idValue)).get()).value();
                        Intrinsics.checkExpressionValueIsNotNull(updatedCount, "update(GDPRQuestionRespo…  .get()\n        .value()");
                        return (Integer)updatedCount;
                    }
                }
            }
        }
    }

    GDPRRepository$updateSynchronized$1(boolean synced, long id) {
        super(1);
        this.$synced = synced;
        this.$id = id;
    }
}
