/*
 * Registers a network adapter type with NetworkRegistry by its fully qualified Java class name.
 * The KClass overload converts to a Java Class and delegates to the Class overload, so both paths
 * store the same string.
 */
package io.bravovia.extensions;

import io.bravovia.networks.NetworkAdapter;
import io.bravovia.networks.NetworkRegistry;

import kotlin.Metadata;

import pl.bralavia.funnyweather.jvm.ClassMapping;
import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.reflect.KClass;

@Metadata
public final class NetworkAdapterKt {
    public static final <T extends NetworkAdapter> boolean addNetworkAdapter(Class<T> clazz) {
        NullChecks.checkNotNull(clazz, "clazz");
        // Returns whatever the registry collection's add reports, so false means the name was not
        // added.
        return NetworkRegistry.adapters.add(clazz.getName());
    }

    public static final <T extends NetworkAdapter> boolean addNetworkAdapter(KClass<T> clazz) {
        NullChecks.checkNotNull(clazz, "clazz");
        return addNetworkAdapter(ClassMapping.getJavaClass(clazz));
    }
}
