/*
 * Describes the DealAction entity to the requery library as the table "deal_actions", with
 * attributes actionId, dealId, startedAt and action. DealAction is read only through its getters,
 * and its setters throw because the type is marked immutable. New values are written into the
 * fields of a DealActionType builder instead. The builder factory creates that builder, the
 * builder properties fill its fields, and the builder function calls build() to produce the
 * finished DealAction.
 */
package com.zalbeto.android.core.model;

import com.zalbeto.shadow.io.requery.meta.AttributeBuilder;
import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.NumericAttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.Type;
import com.zalbeto.shadow.io.requery.meta.TypeBuilder;
import com.zalbeto.shadow.io.requery.proxy.EntityProxy;
import com.zalbeto.shadow.io.requery.proxy.LongProperty;
import com.zalbeto.shadow.io.requery.proxy.Property;
import com.zalbeto.shadow.io.requery.util.function.Function;
import com.zalbeto.shadow.io.requery.util.function.Supplier;

import java.util.UUID;

public class DealActionType {
	/**
	 * Nullable UUID attribute, indexed under the name "deal_action_id_idx", and read from the
	 * entity with getActionId.
	 */
	public static final AttributeDelegate<DealAction, UUID> ACTION_ID = new AttributeDelegate(new AttributeBuilder("actionId", UUID.class).setProperty(new Property<DealAction, UUID>() {
		public UUID get(DealAction object) {
			return object.getActionId();
		}

		public void set(DealAction object, UUID value) {
			throw new UnsupportedOperationException();
		}
	}).setPropertyName("getActionId").setBuilderProperty(new Property<DealActionType, UUID>() {
		@Override
		public UUID get(DealActionType object) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(DealActionType object,
		                UUID value) {
			object.actionId = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setIndexed(true).setIndexNames("deal_action_id_idx").build());
	/**
	 * Same shape as ACTION_ID, except that no index is declared.
	 */
	public static final AttributeDelegate<DealAction, UUID> DEAL_ID = new AttributeDelegate(new AttributeBuilder("dealId", UUID.class).setProperty(new Property<DealAction, UUID>() {
		public UUID get(DealAction object) {
			return object.getDealId();
		}

		public void set(DealAction object, UUID value) {
			throw new UnsupportedOperationException();
		}
	}).setPropertyName("getDealId").setBuilderProperty(new Property<DealActionType, UUID>() {
		@Override
		public UUID get(DealActionType object) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(DealActionType object,
		                UUID value) {
			object.dealId = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build());
	/**
	 * Primitive long attribute declared non-nullable. LongProperty adds getLong and setLong so the
	 * value can be read or written without boxing.
	 */
	public static final NumericAttributeDelegate<DealAction, Long> STARTED_AT = new NumericAttributeDelegate(new AttributeBuilder("startedAt", Long.TYPE).setProperty(new LongProperty<DealAction>() {
		public Long get(DealAction object) {
			return object.getStartedAt();
		}

		@Override
		public long getLong(DealAction object) {
			return object.getStartedAt();
		}

		public void set(DealAction object, Long value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setLong(DealAction object,
		                    long value) {
			throw new UnsupportedOperationException();
		}
	}).setPropertyName("getStartedAt").setBuilderProperty(new LongProperty<DealActionType>() {
		@Override
		public Long get(DealActionType object) {
			throw new UnsupportedOperationException();
		}

		@Override
		public long getLong(DealActionType object) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(DealActionType object,
		                Long value) {
			// Unboxes into the primitive field, so a null Long throws NullPointerException here.
			object.startedAt = value;
		}

		@Override
		public void setLong(DealActionType object,
		                    long value) {
			// Writes the same field as set(Long), so either path leaves the builder in the same
			// state.
			object.startedAt = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());
	/**
	 * Nullable DealActionEnum attribute, read with getAction and written only into the builder.
	 */
	public static final AttributeDelegate<DealAction, DealActionEnum> ACTION = new AttributeDelegate(new AttributeBuilder("action", DealActionEnum.class).setProperty(new Property<DealAction, DealActionEnum>() {
		public DealActionEnum get(DealAction object) {
			return object.getAction();
		}

		public void set(DealAction object, DealActionEnum value) {
			throw new UnsupportedOperationException();
		}
	}).setPropertyName("getAction").setBuilderProperty(new Property<DealActionType, DealActionEnum>() {
		@Override
		public DealActionEnum get(DealActionType object) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(DealActionType object,
		                DealActionEnum value) {
			object.action = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build());
	/**
	 * Marked cacheable, immutable and stateless, and built from the four attributes declared
	 * above.
	 */
	public static final Type<DealAction> $TYPE = new TypeBuilder(DealAction.class, "deal_actions").setBaseType(DealAction.class).setCacheable(true).setImmutable(true).setReadOnly(false).setStateless(true).setView(false).setBuilderFactory(new Supplier() {
		@Override
		public Object get() {
			return new DealActionType();
		}
	}).setBuilderFunction(new Function() {
		public Object apply(Object builder) {
			return ((DealActionType) builder).build();
		}
	}).setProxyProvider(new Function() {
		public Object apply(Object type) {
			// $TYPE is read when the proxy is created rather than during static initialisation, so
			// the field is already assigned by then.
			return new EntityProxy((DealAction) type, $TYPE);
		}
	}).addAttribute(DEAL_ID).addAttribute(STARTED_AT).addAttribute(ACTION).addAttribute(ACTION_ID).build();
	/**
	 * Package-private so the anonymous builder properties can assign them directly; any field left
	 * unset stays null, or 0 for startedAt.
	 */
	DealActionEnum action;
	UUID actionId;
	UUID dealId;
	long startedAt;

	DealActionType() {
	}

	/**
	 * The constructor takes dealId first and actionId second, which differs from the order the
	 * fields are declared in.
	 */
	DealAction build() {
		return new DealAction(dealId, actionId, startedAt, action);
	}
}
