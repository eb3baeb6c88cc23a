/*
 * Returns the current Config by reading the value held in ConfigHolder.config on each call.
 */
package io.bravovia.extensions;

import io.bravovia.core.ConfigHolder;
import io.bravovia.config.models.Config;

import kotlin.Metadata;

@Metadata
public final class ConfigKt {
    public static final Config getConfig() {
        return ConfigHolder.config.getValue();
    }
}
