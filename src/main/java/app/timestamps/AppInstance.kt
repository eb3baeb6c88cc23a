package app.timestamps

import android.content.Context
import com.google.firebase.FirebaseApp

/** The app's Firebase instance, as the Firebase-backed parts of the app use it. */
class AppInstance(val firebaseApp: FirebaseApp) {

    /** The application context the instance was created with. */
    val app: Context
        get() = firebaseApp.applicationContext

    val name: String
        get() = firebaseApp.name

    /** Throws IllegalStateException when the instance has been deleted. */
    fun initialize() {
        firebaseApp.applicationContext
    }

    companion object {
        /**
         * Sets up the default instance from the app's resources. Null when the resources hold no
         * Firebase options; the app then runs without Firebase.
         */
        @JvmStatic
        fun register(context: Context): AppInstance? = FirebaseApp.initializeApp(context)?.let(::AppInstance)

        @JvmStatic
        fun getInstance(): AppInstance = AppInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(name: String): AppInstance = AppInstance(FirebaseApp.getInstance(name))
    }
}
