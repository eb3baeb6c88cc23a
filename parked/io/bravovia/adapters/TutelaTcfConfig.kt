/*
 * Declares the same three TCF purposes and the same precise-geolocation special feature as
 * NetPerformTcfConfig, under its own object.
 */
package io.bravovia.adapters

import io.bravovia.consent.iab.models.TcfPurpose
import io.bravovia.consent.iab.models.TcfSpecialFeature
import io.bravovia.networks.iab.TcfConfig

internal object TutelaTcfConfig : TcfConfig(
    TcfPurpose.STORE_INFORMATION,
    TcfPurpose.MARKET_RESEARCH,
    TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS,
    specialFeatures = arrayOf(
        TcfSpecialFeature.PRECISE_GEOLOCATION
    )
)
