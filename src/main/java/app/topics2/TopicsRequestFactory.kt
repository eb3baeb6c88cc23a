/*
 * Builds the platform `GetTopicsRequest`. For `apiVersion` 1 it sets both the SDK name and the
 * observation flag. Any other version uses `TopicsManagerClient.buildRequest`.
 */
package app.topics2

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.TopicsManager

class TopicsRequestFactory(manager: TopicsManager, val apiVersion: Int) : TopicsManagerClient(manager) {
    override fun buildRequest(params: GetTopicsRequestParams): GetTopicsRequest {
        return when (apiVersion) {
            1 -> GetTopicsRequest.Builder()
                .setAdsSdkName(params.adsSdkName)
                .setShouldRecordObservation(params.shouldRecordObservation)
                .build()
            else -> super.buildRequest(params)
        }
    }
}
