package app.compat

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat

/** The Parcelable under [key] if it is a [type]; null when missing or of another type. */
fun <T : Parcelable> Bundle.getParcelableCompat(key: String, type: Class<T>): T? =
    BundleCompat.getParcelable(this, key, type)

@JvmName("getParcelableCompatOf")
fun <T : Parcelable> getParcelableCompat(bundle: Bundle, key: String, type: Class<T>): T? =
    bundle.getParcelableCompat(key, type)

/** The Parcelable extra under [key] if it is a [type]; null when missing or of another type. */
fun <T : Parcelable> android.content.Intent.getParcelableExtraCompat(key: String, type: Class<T>): T? =
    androidx.core.content.IntentCompat.getParcelableExtra(this, key, type)

/** The list of [type] under [key]; null when missing. */
fun <T : Parcelable> getParcelableArrayListCompat(bundle: Bundle, key: String, type: Class<T>): ArrayList<T>? =
    BundleCompat.getParcelableArrayList(bundle, key, type)
