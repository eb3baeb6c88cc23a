/*
 * Tells the requery mapping layer how rows of the "gdpr" table become GDPRQuestionResponse objects
 * and how to read fields back out of them. Each static attribute pairs a read-only getter on the
 * finished, immutable GDPRQuestionResponse with a write-only setter on this mutable
 * GDPRQuestionResponseType, which acts as the builder. When a row is loaded, $TYPE's builder
 * factory makes an empty builder, the attributes write column values into its fields, and the
 * builder function calls build() to produce the entity. The attribute fields are declared before
 * $TYPE because static initializers run in textual order and $TYPE's addAttribute calls read them.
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

/**
 * Holds the column values of one row while it is being rebuilt; the fields are package-private so
 * the anonymous builder properties in this class can assign them directly.
 */
public class GDPRQuestionResponseType {

    /**
     * Written only through ID's builder property; stays 0 if that attribute is never applied
     * before build().
     */
    long id;

    long adIdHash;

    long dateTime;

    /**
     * May stay null, since PRIVACY_OPTION is declared nullable and the value is copied unchanged
     * into the entity.
     */
    PrivacyOption privacyOption;

    /**
     * Boxed rather than boolean so a null column value can be held; SYNCED is declared nullable.
     */
    Boolean synced;

    /**
     * Primary-key attribute marked generated and read-only, so it is read from the stored entity
     * but only ever assigned through the builder when a row is loaded.
     */
    public static final NumericAttributeDelegate<GDPRQuestionResponse, Long> ID = new NumericAttributeDelegate<>(new AttributeBuilder<>("id", long.class)
            .setProperty(new LongProperty<GDPRQuestionResponse>() {
                // The entity side is read-only: GDPRQuestionResponse is immutable, so every write
                // on this property throws UnsupportedOperationException.
                public void setLong(GDPRQuestionResponse target, long value) {
                    throw new UnsupportedOperationException();
                }

                // getLong and get both call getId(); get simply boxes the primitive result.
                public long getLong(GDPRQuestionResponse target) {
                    return target.getId();
                }

                public Long get(GDPRQuestionResponse target) {
                    return target.getId();
                }

                public void set(GDPRQuestionResponse target, Long value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getId")
            .setBuilderProperty(new LongProperty<GDPRQuestionResponseType>() {
                // The builder side is write-only: setLong and set assign the field, while both
                // getters throw because nothing reads a half-built builder.
                public void setLong(GDPRQuestionResponseType target, long value) {
                    target.id = value;
                }

                public long getLong(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                public Long get(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                // Assigning the Long to a long field unboxes it, so a null value here throws
                // NullPointerException.
                public void set(GDPRQuestionResponseType target, Long value) {
                    target.id = value;
                }
            }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric());

    /**
     * Non-nullable column indexed under the name gdpr_ad_id_idx, so queries filtering on adIdHash
     * can use that index.
     */
    public static final NumericAttributeDelegate<GDPRQuestionResponse, Long> AD_ID_HASH = new NumericAttributeDelegate<>(new AttributeBuilder<>("adIdHash", long.class)
            .setProperty(new LongProperty<GDPRQuestionResponse>() {
                public void setLong(GDPRQuestionResponse target, long value) {
                    throw new UnsupportedOperationException();
                }

                public long getLong(GDPRQuestionResponse target) {
                    return target.getAdIdHash();
                }

                public Long get(GDPRQuestionResponse target) {
                    return target.getAdIdHash();
                }

                public void set(GDPRQuestionResponse target, Long value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getAdIdHash")
            .setBuilderProperty(new LongProperty<GDPRQuestionResponseType>() {
                public void setLong(GDPRQuestionResponseType target, long value) {
                    target.adIdHash = value;
                }

                public long getLong(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                public Long get(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                public void set(GDPRQuestionResponseType target, Long value) {
                    target.adIdHash = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).setIndexed(true).setIndexNames("gdpr_ad_id_idx").buildNumeric());

    /**
     * Same read-only entity getter and write-only builder setter as ID, but neither key nor
     * generated, so the store does not produce this value.
     */
    public static final NumericAttributeDelegate<GDPRQuestionResponse, Long> DATE_TIME = new NumericAttributeDelegate<>(new AttributeBuilder<>("dateTime", long.class)
            .setProperty(new LongProperty<GDPRQuestionResponse>() {
                public void setLong(GDPRQuestionResponse target, long value) {
                    throw new UnsupportedOperationException();
                }

                public long getLong(GDPRQuestionResponse target) {
                    return target.getDateTime();
                }

                public Long get(GDPRQuestionResponse target) {
                    return target.getDateTime();
                }

                public void set(GDPRQuestionResponse target, Long value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getDateTime")
            .setBuilderProperty(new LongProperty<GDPRQuestionResponseType>() {
                public void setLong(GDPRQuestionResponseType target, long value) {
                    target.dateTime = value;
                }

                public long getLong(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                public Long get(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                public void set(GDPRQuestionResponseType target, Long value) {
                    target.dateTime = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());

    /**
     * Uses the plain AttributeDelegate instead of a numeric one because PrivacyOption is an object
     * type; as a nullable attribute, a missing value builds an entity whose privacyOption is null.
     */
    public static final AttributeDelegate<GDPRQuestionResponse, PrivacyOption> PRIVACY_OPTION = new AttributeDelegate<>(new AttributeBuilder<>("privacyOption", PrivacyOption.class)
            .setProperty(new Property<GDPRQuestionResponse, PrivacyOption>() {
                public PrivacyOption get(GDPRQuestionResponse target) {
                    return target.getPrivacyOption();
                }

                public void set(GDPRQuestionResponse target, PrivacyOption value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getPrivacyOption")
            .setBuilderProperty(new Property<GDPRQuestionResponseType, PrivacyOption>() {
                public PrivacyOption get(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                public void set(GDPRQuestionResponseType target, PrivacyOption value) {
                    target.privacyOption = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build());

    /**
     * Written through set with a Boolean field on the other side, so no unboxing happens and null
     * passes straight into the builder.
     */
    public static final AttributeDelegate<GDPRQuestionResponse, Boolean> SYNCED = new AttributeDelegate<>(new AttributeBuilder<>("synced", Boolean.class)
            .setProperty(new Property<GDPRQuestionResponse, Boolean>() {
                public Boolean get(GDPRQuestionResponse target) {
                    return target.getSynced();
                }

                public void set(GDPRQuestionResponse target, Boolean value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getSynced")
            .setBuilderProperty(new Property<GDPRQuestionResponseType, Boolean>() {
                public Boolean get(GDPRQuestionResponseType target) {
                    throw new UnsupportedOperationException();
                }

                public void set(GDPRQuestionResponseType target, Boolean value) {
                    target.synced = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build());

    /**
     * Type descriptor for the "gdpr" table, marked immutable and stateless, so entities come from
     * the builder factory and function instead of being changed in place. The proxy provider reads
     * $TYPE inside apply, which is legal because apply runs only after class initialization has
     * assigned the field.
     */
    public static final Type<GDPRQuestionResponse> $TYPE = new TypeBuilder<>(GDPRQuestionResponse.class, "gdpr")
            .setBaseType(GDPRQuestionResponse.class)
            .setCacheable(true)
            .setImmutable(true)
            .setReadOnly(false)
            .setStateless(true)
            .setView(false)
            .setBuilderFactory(new Supplier<GDPRQuestionResponseType>() {
                // Each call returns a fresh builder, so values written for one row never carry
                // over into the next.
                public GDPRQuestionResponseType get() {
                    return new GDPRQuestionResponseType();
                }
            })
            .setBuilderFunction(new Function<GDPRQuestionResponseType, GDPRQuestionResponse>() {
                // Completes a row by copying the builder's fields into a new GDPRQuestionResponse.
                public GDPRQuestionResponse apply(GDPRQuestionResponseType value) {
                    return value.build();
                }
            })
            .setProxyProvider(new Function<GDPRQuestionResponse, EntityProxy<GDPRQuestionResponse>>() {
                // Wraps an existing entity together with $TYPE so requery can read its attributes
                // through the getter properties above.
                public EntityProxy<GDPRQuestionResponse> apply(GDPRQuestionResponse entity) {
                    return new EntityProxy<>(entity, $TYPE);
                }
            }).addAttribute(PRIVACY_OPTION)
            .addAttribute(SYNCED)
            .addAttribute(AD_ID_HASH)
            .addAttribute(ID)
            .addAttribute(DATE_TIME)
            .build();

    GDPRQuestionResponseType() {
    }

    /**
     * Passes the fields in the order id, adIdHash, dateTime, privacyOption, synced; unset fields
     * keep Java defaults, so a builder that received only id 5 yields GDPRQuestionResponse(5, 0,
     * 0, null, null).
     */
    GDPRQuestionResponse build() {
        return new GDPRQuestionResponse(id, adIdHash, dateTime, privacyOption, synced);
    }
}
