/*
 * Copies a Firebase user's uid and display name at construction, so later changes to that
 * FirebaseUser do not show here, while name can still be reassigned. Equality and hashing both use
 * uid and name.
 */
package pl.bralavia.funnyweather.databaseobjects

import androidx.annotation.Keep

import java.util.StringJoiner
import com.google.firebase.auth.FirebaseUser

@Keep
class User(firebaseUser: FirebaseUser) {
    @JvmField
    val uid: String
    @JvmField
    var name: String?
    
    override fun equals(other: Any?): Boolean {
        return other is User && uid == other.uid && name == other.name
    }

    override fun hashCode(): Int {
        var result1 = 17
        result1 = 31 * result1 + uid.hashCode()
        // Kotlin's hashCode on a nullable receiver returns 0 for null, so a user without a display
        // name still hashes.
        result1 = 31 * result1 + name.hashCode()
        return result1
    }

    override fun toString(): String {
        return StringJoiner(", ", User::class.java.simpleName + "[", "]")
            .add("name=$name")
            .add("uid=$uid")
            .toString()
    }

    init {
        uid = firebaseUser.uid
        name = firebaseUser.displayName
    }
}
