/*
 * Declares the TCF purposes and one special feature, precise geolocation, that the adapter reports
 * through tcfConfig.
 */
package io.bravovia.adapters

import io.bravovia.consent.iab.models.TcfPurpose
import io.bravovia.consent.iab.models.TcfSpecialFeature
import io.bravovia.networks.iab.TcfConfig

internal object HuqTcfConfig: TcfConfig(
    purposes = arrayOf(
        TcfPurpose.STORE_INFORMATION,
        TcfPurpose.MARKET_RESEARCH,
        TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS
    ),
    specialFeatures = arrayOf(TcfSpecialFeature.PRECISE_GEOLOCATION)
)
