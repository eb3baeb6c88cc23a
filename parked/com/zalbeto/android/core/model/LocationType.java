/*
 * Describes to the requery mapping layer how rows of the "locations" table map to immutable
 * Location objects. Every attribute exposes a getter that reads from a finished Location and a
 * setter that writes into this mutable LocationType, which serves as the per-row builder. Loading
 * a row runs $TYPE's builder factory, applies each column through the attributes' builder
 * properties, then calls build() through the builder function. The attribute constants must be
 * initialized before $TYPE, since static initializers run top to bottom and addAttribute receives
 * their current values.
 */
package com.zalbeto.android.core.model;

import com.zalbeto.shadow.io.requery.meta.AttributeBuilder;
import com.zalbeto.shadow.io.requery.meta.NumericAttributeDelegate;
import com.zalbeto.shadow.io.requery.meta.Type;
import com.zalbeto.shadow.io.requery.meta.TypeBuilder;
import com.zalbeto.shadow.io.requery.proxy.DoubleProperty;
import com.zalbeto.shadow.io.requery.proxy.EntityProxy;
import com.zalbeto.shadow.io.requery.proxy.LongProperty;
import com.zalbeto.shadow.io.requery.util.function.Function;
import com.zalbeto.shadow.io.requery.util.function.Supplier;

/**
 * Scratch holder for the five column values of one row; its package-private fields are assigned
 * directly by the anonymous builder properties in this class.
 */
public class LocationType {

    /**
     * Filled only via STARTED_AT; like the double fields below it keeps its Java default, here 0,
     * when no value is applied.
     */
    long startedAt;

    /**
     * The double fields default to 0.0, so a row missing any coordinate builds a Location with 0.0
     * in that place rather than failing.
     */
    double latitude;

    double longitude;

    double altitude;

    double accuracy;

    /**
     * Non-nullable long column indexed under locations_started_at_idx so queries that filter or
     * sort on startedAt can use the index; it is neither key nor generated.
     */
    public static final NumericAttributeDelegate<Location, Long> STARTED_AT = new NumericAttributeDelegate<>(new AttributeBuilder<>("startedAt", long.class)
            .setProperty(new LongProperty<Location>() {
                // Location has no setters, so the entity-side property rejects every write with
                // UnsupportedOperationException.
                public void setLong(Location target, long value) {
                    throw new UnsupportedOperationException();
                }

                public long getLong(Location target) {
                    return target.getStartedAt();
                }

                public Long get(Location target) {
                    return target.getStartedAt();
                }

                public void set(Location target, Long value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getStartedAt")
            .setBuilderProperty(new LongProperty<LocationType>() {
                // The builder-side property only accepts writes; both read methods throw because
                // nothing needs to read from an unfinished builder.
                public void setLong(LocationType target, long value) {
                    target.startedAt = value;
                }

                public long getLong(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public Long get(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                // Unboxing into the long field means a null Long throws NullPointerException here.
                public void set(LocationType target, Long value) {
                    target.startedAt = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).setIndexed(true).setIndexNames("locations_started_at_idx").buildNumeric());

    /**
     * DoubleProperty gives requery primitive getDouble and setDouble paths next to the boxed get
     * and set, so reading a row need not box each value.
     */
    public static final NumericAttributeDelegate<Location, Double> LATITUDE = new NumericAttributeDelegate<>(new AttributeBuilder<>("latitude", double.class)
            .setProperty(new DoubleProperty<Location>() {
                public void setDouble(Location target, double value) {
                    throw new UnsupportedOperationException();
                }

                public double getDouble(Location target) {
                    return target.getLatitude();
                }

                public Double get(Location target) {
                    return target.getLatitude();
                }

                public void set(Location target, Double value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getLatitude")
            .setBuilderProperty(new DoubleProperty<LocationType>() {
                // Primitive write path; setDouble and set both end in the same field assignment.
                public void setDouble(LocationType target, double value) {
                    target.latitude = value;
                }

                public double getDouble(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public Double get(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                // A null Double throws NullPointerException here because it is unboxed into a
                // double field.
                public void set(LocationType target, Double value) {
                    target.latitude = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());

    /**
     * Built the same way as LATITUDE: read from Location.getLongitude(), written into the
     * builder's longitude field, non-nullable.
     */
    public static final NumericAttributeDelegate<Location, Double> LONGITUDE = new NumericAttributeDelegate<>(new AttributeBuilder<>("longitude", double.class)
            .setProperty(new DoubleProperty<Location>() {
                public void setDouble(Location target, double value) {
                    throw new UnsupportedOperationException();
                }

                public double getDouble(Location target) {
                    return target.getLongitude();
                }

                public Double get(Location target) {
                    return target.getLongitude();
                }

                public void set(Location target, Double value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getLongitude")
            .setBuilderProperty(new DoubleProperty<LocationType>() {
                public void setDouble(LocationType target, double value) {
                    target.longitude = value;
                }

                public double getDouble(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public Double get(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public void set(LocationType target, Double value) {
                    target.longitude = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());

    /**
     * Same pattern for altitude; non-nullable, so every stored row carries a value for it.
     */
    public static final NumericAttributeDelegate<Location, Double> ALTITUDE = new NumericAttributeDelegate<>(new AttributeBuilder<>("altitude", double.class)
            .setProperty(new DoubleProperty<Location>() {
                public void setDouble(Location target, double value) {
                    throw new UnsupportedOperationException();
                }

                public double getDouble(Location target) {
                    return target.getAltitude();
                }

                public Double get(Location target) {
                    return target.getAltitude();
                }

                public void set(Location target, Double value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getAltitude")
            .setBuilderProperty(new DoubleProperty<LocationType>() {
                public void setDouble(LocationType target, double value) {
                    target.altitude = value;
                }

                public double getDouble(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public Double get(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public void set(LocationType target, Double value) {
                    target.altitude = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());

    /**
     * Same pattern for accuracy, read through Location.getAccuracy() and written into the
     * builder's accuracy field.
     */
    public static final NumericAttributeDelegate<Location, Double> ACCURACY = new NumericAttributeDelegate<>(new AttributeBuilder<>("accuracy", double.class)
            .setProperty(new DoubleProperty<Location>() {
                public void setDouble(Location target, double value) {
                    throw new UnsupportedOperationException();
                }

                public double getDouble(Location target) {
                    return target.getAccuracy();
                }

                public Double get(Location target) {
                    return target.getAccuracy();
                }

                public void set(Location target, Double value) {
                    throw new UnsupportedOperationException();
                }
            }).setPropertyName("getAccuracy")
            .setBuilderProperty(new DoubleProperty<LocationType>() {
                public void setDouble(LocationType target, double value) {
                    target.accuracy = value;
                }

                public double getDouble(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public Double get(LocationType target) {
                    throw new UnsupportedOperationException();
                }

                public void set(LocationType target, Double value) {
                    target.accuracy = value;
                }
            }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric());

    /**
     * Type descriptor for the "locations" table; none of its five attributes is marked as a key,
     * and the type is immutable and stateless, so objects are created only through the builder
     * factory and function.
     */
    public static final Type<Location> $TYPE = new TypeBuilder<>(Location.class, "locations")
            .setBaseType(Location.class)
            .setCacheable(true)
            .setImmutable(true)
            .setReadOnly(false)
            .setStateless(true)
            .setView(false)
            .setBuilderFactory(new Supplier<LocationType>() {
                // Returns a new, empty builder on every call so values from separate rows stay
                // apart.
                public LocationType get() {
                    return new LocationType();
                }
            })
            .setBuilderFunction(new Function<LocationType, Location>() {
                // Turns a filled builder into the finished Location by calling build().
                public Location apply(LocationType value) {
                    return value.build();
                }
            })
            .setProxyProvider(new Function<Location, EntityProxy<Location>>() {
                // Pairs a Location with $TYPE; the static field is read only when apply runs,
                // after class initialization has set it.
                public EntityProxy<Location> apply(Location entity) {
                    return new EntityProxy<>(entity, $TYPE);
                }
            }).addAttribute(STARTED_AT)
            .addAttribute(LONGITUDE)
            .addAttribute(ALTITUDE)
            .addAttribute(LATITUDE)
            .addAttribute(ACCURACY)
            .build();

    /**
     * Package-private, so outside this package builders come from the factory in $TYPE.
     */
    LocationType() {
    }

    /**
     * Passes values in the order startedAt, latitude, longitude, altitude, accuracy; for example,
     * startedAt 1000 with latitude 52.5 and nothing else applied yields Location(1000, 52.5, 0.0,
     * 0.0, 0.0).
     */
    Location build() {
        return new Location(startedAt, latitude, longitude, altitude, accuracy);
    }
}
