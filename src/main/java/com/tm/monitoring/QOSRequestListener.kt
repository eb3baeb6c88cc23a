/*
 * Callback that receives breakdowns sorted by ascending key, as TreeMap keeps them.
 */
package com.tm.monitoring

import androidx.annotation.Keep
import java.util.TreeMap

@Keep
interface QOSRequestListener {

    fun onRequestFinished(breakdowns: TreeMap<Long, QOSBreakdown>)

}
