package app.topics2

/** Reads the Privacy Sandbox topics of the user for ad targeting. */
abstract class TopicsClient {
    abstract suspend fun getTopics(request: GetTopicsRequestParams): TopicList
}
