/*
 * Holds a nullable session id; toString labels it FirebaseSessionsData.
 */
package firebase.sessions.data

public data class SessionData(val sessionId: String?) {
    override fun toString(): String = "FirebaseSessionsData(sessionId=$sessionId)"
}
