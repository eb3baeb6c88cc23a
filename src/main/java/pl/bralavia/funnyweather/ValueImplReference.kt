/*
 * Exposes a reusable property reference to BillingFlags.valueImpl as a static field.
 */
package pl.bralavia.funnyweather

import kotlin.reflect.KProperty1

@JvmField
val VALUE_IMPL: KProperty1<BillingFlags, Boolean> = BillingFlags::valueImpl
