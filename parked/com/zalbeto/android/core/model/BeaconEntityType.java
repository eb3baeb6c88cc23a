/*
 * Describes the beacons table to the requery metamodel, built from a shadowed copy of that
 * library, for the immutable BeaconEntity class. Each attribute delegate pairs two accessors. One
 * reads a column value from a finished BeaconEntity through its getter. The other writes that
 * value into a mutable BeaconEntityType instance, which serves as the builder. When a row is
 * loaded, $TYPE's builder factory makes an empty BeaconEntityType, each attribute's builder
 * property fills one field, and the builder function calls build() to produce the entity. Writes
 * to an existing entity are never made in place; every entity-side setter throws.
 */
package com.zalbeto.android.core.model;

import com.zalbeto.shadow.io.requery.meta.AttributeBuilder;
import com.zalbeto.shadow.io.requery.meta.AttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.NumericAttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.StringAttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.Type;
import com.zalbeto.shadow.io.requery.meta.TypeBuilder;
import com.zalbeto.shadow.io.requery.proxy.DoubleProperty;
import com.zalbeto.shadow.io.requery.proxy.EntityProxy;
import com.zalbeto.shadow.io.requery.proxy.IntProperty;
import com.zalbeto.shadow.io.requery.proxy.LongProperty;
import com.zalbeto.shadow.io.requery.proxy.Property;
import com.zalbeto.shadow.io.requery.util.function.Function;
import com.zalbeto.shadow.io.requery.util.function.Supplier;

import java.util.UUID;

/**
 * Acts both as the holder of the static metamodel and as the per-row builder. Its package-private
 * fields are the builder state that the anonymous builder properties write into.
 */
public class BeaconEntityType {
    /**
     * Scan start time, stored as a non-null long. It is the only attribute here marked indexed,
     * under the index name scan_ts_idx, so queries filtering or sorting by this column can use
     * that index.
     */
    public static final NumericAttributeDelegate<BeaconEntity, Long> STARTED_AT = new NumericAttributeDelegate(new AttributeBuilder("startedAt", Long.TYPE).setProperty(new LongProperty<BeaconEntity>() {
        // The entity is immutable, so the entity-side setters for this and every other attribute
        // throw rather than mutate it; values reach an entity only through its constructor in
        // build().
        public void setLong(BeaconEntity instance, long value) {
            throw new UnsupportedOperationException();
        }

        public long getLong(BeaconEntity instance) {
            return instance.getStartedAt();
        }

        public Long get(BeaconEntity instance) {
            return Long.valueOf(instance.getStartedAt());
        }

        public void set(BeaconEntity instance, Long value) {
            throw new UnsupportedOperationException();
        }
    }).setPropertyName("getStartedAt").setBuilderProperty(new LongProperty<BeaconEntityType>() {
        // The primitive path writes straight into the builder field with no boxing.
        public void setLong(BeaconEntityType instance, long value) {
            instance.startedAt = value;
        }

        public long getLong(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public Long get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        // The boxed path unboxes into a primitive long field, so passing a null Long here throws
        // NullPointerException; the column is declared non-nullable, which is consistent with
        // that.
        public void set(BeaconEntityType instance, Long value) {
            instance.startedAt = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).setIndexed(true).setIndexNames("scan_ts_idx").buildNumeric());
    /**
     * Grouping timestamp, non-null like STARTED_AT but declared without an index.
     */
    public static final NumericAttributeDelegate<BeaconEntity, Long> GROUP_TS = new NumericAttributeDelegate(new AttributeBuilder("groupTs", Long.TYPE).setProperty(new LongProperty<BeaconEntity>() {
        public void setLong(BeaconEntity instance, long value) {
            throw new UnsupportedOperationException();
        }

        public long getLong(BeaconEntity instance) {
            return instance.getGroupTs();
        }

        public Long get(BeaconEntity instance) {
            return Long.valueOf(instance.getGroupTs());
        }

        public void set(BeaconEntity instance, Long value) {
            throw new UnsupportedOperationException();
        }
    }).setPropertyName("getGroupTs").setBuilderProperty(new LongProperty<BeaconEntityType>() {
        public void setLong(BeaconEntityType instance, long value) {
            instance.groupTs = value;
        }

        public long getLong(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public Long get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public void set(BeaconEntityType instance, Long value) {
            instance.groupTs = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());
    /**
     * A UUID column with no numeric or string specialisation, so it uses a plain AttributeDelegate
     * and build(). It is nullable, unlike the integer major and minor values beside it.
     */
    public static final AttributeDelegate<BeaconEntity, UUID> IBEACON_UUID = new AttributeDelegate(new AttributeBuilder("ibeaconUuid", UUID.class).setProperty(new Property<BeaconEntity, UUID>() {
        public void set(BeaconEntity instance, UUID value) {
            throw new UnsupportedOperationException();
        }

        public UUID get(BeaconEntity instance) {
            return instance.getIbeaconUuid();
        }
    }).setPropertyName("getIbeaconUuid").setBuilderProperty(new Property<BeaconEntityType, UUID>() {
        // A null UUID is stored as is. The builder field is a reference type, so null needs no
        // special handling.
        public void set(BeaconEntityType instance, UUID value) {
            instance.ibeaconUuid = value;
        }

        public UUID get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build());
    /**
     * Major value as a non-null primitive int. A builder whose major value is never set passes 0
     * to the constructor.
     */
    public static final NumericAttributeDelegate<BeaconEntity, Integer> IBEACON_MAJOR = new NumericAttributeDelegate(new AttributeBuilder("ibeaconMajor", Integer.TYPE).setProperty(new IntProperty<BeaconEntity>() {
        public void setInt(BeaconEntity instance, int value) {
            throw new UnsupportedOperationException();
        }

        public int getInt(BeaconEntity instance) {
            return instance.getIbeaconMajor();
        }

        public Integer get(BeaconEntity instance) {
            return Integer.valueOf(instance.getIbeaconMajor());
        }

        public void set(BeaconEntity instance, Integer value) {
            throw new UnsupportedOperationException();
        }
    }).setPropertyName("getIbeaconMajor").setBuilderProperty(new IntProperty<BeaconEntityType>() {
        public void setInt(BeaconEntityType instance, int value) {
            instance.ibeaconMajor = value;
        }

        public int getInt(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public Integer get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public void set(BeaconEntityType instance, Integer value) {
            instance.ibeaconMajor = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());
    /**
     * Minor value, mapped exactly like IBEACON_MAJOR. The same unboxing rule applies: a null
     * Integer passed to set throws NullPointerException.
     */
    public static final NumericAttributeDelegate<BeaconEntity, Integer> IBEACON_MINOR = new NumericAttributeDelegate(new AttributeBuilder("ibeaconMinor", Integer.TYPE).setProperty(new IntProperty<BeaconEntity>() {
        public void setInt(BeaconEntity instance, int value) {
            throw new UnsupportedOperationException();
        }

        public int getInt(BeaconEntity instance) {
            return instance.getIbeaconMinor();
        }

        public Integer get(BeaconEntity instance) {
            return Integer.valueOf(instance.getIbeaconMinor());
        }

        public void set(BeaconEntity instance, Integer value) {
            throw new UnsupportedOperationException();
        }
    }).setPropertyName("getIbeaconMinor").setBuilderProperty(new IntProperty<BeaconEntityType>() {
        public void setInt(BeaconEntityType instance, int value) {
            instance.ibeaconMinor = value;
        }

        public int getInt(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public Integer get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public void set(BeaconEntityType instance, Integer value) {
            instance.ibeaconMinor = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());
    /**
     * Nullable text column built with buildString, so string-specific query operations are
     * available on it.
     */
    public static final StringAttributeDelegate<BeaconEntity, String> NAME = new StringAttributeDelegate(new AttributeBuilder("name", String.class).setProperty(new Property<BeaconEntity, String>() {
        public void set(BeaconEntity instance, String value) {
            throw new UnsupportedOperationException();
        }

        public String get(BeaconEntity instance) {
            return instance.getName();
        }
    }).setPropertyName("getName").setBuilderProperty(new Property<BeaconEntityType, String>() {
        public void set(BeaconEntityType instance, String value) {
            instance.name = value;
        }

        public String get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString());
    /**
     * Nullable text column mapped the same way as NAME. The builder field stays null when the row
     * carries no value.
     */
    public static final StringAttributeDelegate<BeaconEntity, String> MAC_ADDRESS = new StringAttributeDelegate(new AttributeBuilder("macAddress", String.class).setProperty(new Property<BeaconEntity, String>() {
        public void set(BeaconEntity instance, String value) {
            throw new UnsupportedOperationException();
        }

        public String get(BeaconEntity instance) {
            return instance.getMacAddress();
        }
    }).setPropertyName("getMacAddress").setBuilderProperty(new Property<BeaconEntityType, String>() {
        public void set(BeaconEntityType instance, String value) {
            instance.macAddress = value;
        }

        public String get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString());
    /**
     * Non-null double column, boxed through Double.valueOf only on the generic get path.
     */
    public static final NumericAttributeDelegate<BeaconEntity, Double> DISTANCE = new NumericAttributeDelegate(new AttributeBuilder("distance", Double.TYPE).setProperty(new DoubleProperty<BeaconEntity>() {
        public void setDouble(BeaconEntity instance, double value) {
            throw new UnsupportedOperationException();
        }

        public double getDouble(BeaconEntity instance) {
            return instance.getDistance();
        }

        public Double get(BeaconEntity instance) {
            return Double.valueOf(instance.getDistance());
        }

        public void set(BeaconEntity instance, Double value) {
            throw new UnsupportedOperationException();
        }
    }).setPropertyName("getDistance").setBuilderProperty(new DoubleProperty<BeaconEntityType>() {
        public void setDouble(BeaconEntityType instance, double value) {
            instance.distance = value;
        }

        public double getDouble(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public Double get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public void set(BeaconEntityType instance, Double value) {
            instance.distance = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());
    /**
     * Non-null int column, mapped like the other integer attributes.
     */
    public static final NumericAttributeDelegate<BeaconEntity, Integer> RSSI = new NumericAttributeDelegate(new AttributeBuilder("rssi", Integer.TYPE).setProperty(new IntProperty<BeaconEntity>() {
        public void setInt(BeaconEntity instance, int value) {
            throw new UnsupportedOperationException();
        }

        public int getInt(BeaconEntity instance) {
            return instance.getRssi();
        }

        public Integer get(BeaconEntity instance) {
            return Integer.valueOf(instance.getRssi());
        }

        public void set(BeaconEntity instance, Integer value) {
            throw new UnsupportedOperationException();
        }
    }).setPropertyName("getRssi").setBuilderProperty(new IntProperty<BeaconEntityType>() {
        public void setInt(BeaconEntityType instance, int value) {
            instance.rssi = value;
        }

        public int getInt(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public Integer get(BeaconEntityType instance) {
            throw new UnsupportedOperationException();
        }

        public void set(BeaconEntityType instance, Integer value) {
            instance.rssi = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());
    /**
     * Entity type for table beacons. It is declared immutable and stateless, so the library
     * creates instances only through the builder factory and builder function given here, not by
     * setting fields on an entity. The addAttribute order differs from the field declaration
     * order. Each attribute is registered once, and all nine delegates above are included.
     */
    public static final Type<BeaconEntity> $TYPE = new TypeBuilder(BeaconEntity.class, "beacons").setBaseType(BeaconEntity.class).setCacheable(true).setImmutable(true).setReadOnly(false).setStateless(true).setView(false).setBuilderFactory(new Supplier<BeaconEntityType>() {
        // A fresh builder for each entity, so field values from one row never carry into the next.
        public BeaconEntityType get() {
            return new BeaconEntityType();
        }
    }).setBuilderFunction(new Function<BeaconEntityType, BeaconEntity>() {
        // Turns a fully populated builder into the immutable entity once every attribute has been
        // applied.
        public BeaconEntity apply(BeaconEntityType instance) {
            return instance.build();
        }
    }).setProxyProvider(new Function<BeaconEntity, EntityProxy<BeaconEntity>>() {
        // Wraps an entity with this same $TYPE. The reference to the static field inside the
        // lambda resolves at call time, after class initialisation has assigned it.
        public EntityProxy<BeaconEntity> apply(BeaconEntity entity) {
            return new EntityProxy(entity, BeaconEntityType.$TYPE);
        }
    }).addAttribute(IBEACON_MAJOR).addAttribute(RSSI).addAttribute(STARTED_AT).addAttribute(DISTANCE).addAttribute(IBEACON_MINOR).addAttribute(GROUP_TS).addAttribute(IBEACON_UUID).addAttribute(NAME).addAttribute(MAC_ADDRESS).build();
    /**
     * Builder state, one field per attribute. Primitives default to 0 or 0.0 and references to
     * null until a builder property sets them.
     */
    double distance;
    long groupTs;
    int ibeaconMajor;
    int ibeaconMinor;
    UUID ibeaconUuid;
    String macAddress;
    String name;
    int rssi;
    long startedAt;

    /**
     * Package-private, so builders are normally created through $TYPE's builder factory rather
     * than by outside callers.
     */
    BeaconEntityType() {
    }

    /**
     * The argument order must match BeaconEntity's constructor: startedAt, groupTs, ibeaconUuid,
     * ibeaconMajor, ibeaconMinor, name, macAddress, distance, rssi. Reordering them would silently
     * swap values between columns of the same type, such as major and minor, or startedAt and
     * groupTs.
     */
    BeaconEntity build() {
        return new BeaconEntity(this.startedAt, this.groupTs, this.ibeaconUuid, this.ibeaconMajor, this.ibeaconMinor, this.name, this.macAddress, this.distance, this.rssi);
    }
}
