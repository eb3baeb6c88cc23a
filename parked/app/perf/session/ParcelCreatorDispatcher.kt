/*
 * Rebuilds Android parcelable objects from a Parcel, for one type chosen by the kind number fixed
 * when each ParcelCreatorDispatcher is built. createFromParcel switches on kind. Some branches
 * hand the parcel to the type's own parcel constructor. Some read raw values in a fixed order.
 * Kinds 19 to 28 and the fallback walk a field loop over SafeParcelReader, matching ids and then
 * calling the constructor. newArray switches on the same kind to allocate a typed array of nulls,
 * and the instance holds no state besides kind.
 */
package app.perf.session

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.os.ResultReceiver

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.versionedparcelable.ParcelImpl

import receiver.ResultCallback
import receiver.ResultCallbackProxy

import com.github.mikephil.charting.data.Entry
import com.google.android.gms.cloudmessaging.zzd
import com.google.android.gms.common.internal.BinderWrapper
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.fido.fido2.api.common.zzax
import com.google.android.gms.fido.fido2.api.common.zzay
import com.google.android.gms.fido.u2f.api.common.ErrorCode
import com.google.android.gms.internal.firebase_auth_api.zzagq
import com.google.android.material.internal.ParcelableSparseBooleanArray
import com.google.android.material.internal.ParcelableSparseIntArray
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.GithubAuthCredential
import com.google.firebase.auth.GoogleAuthCredential
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneMultiFactorInfo
import com.google.firebase.auth.PlayGamesAuthCredential
import com.google.firebase.auth.TotpMultiFactorInfo
import com.google.firebase.auth.TwitterAuthCredential
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.util.Timer


/**
 * Shared [Parcelable.Creator] that picks the parcelable type to build from [kind].
 */
class ParcelCreatorDispatcher<T>(val kind: Int) : Parcelable.Creator<T> {

    /**
     * The kind numbers here and in newArray must stay the same mapping. Any kind not listed,
     * negatives included, falls to the else branch and builds a ForceResendingToken. (The app's
     * own parcelables have their creators in their companions.)
     */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T {
        // The whole when expression is cast to T with an unchecked cast, so no type check happens
        // here. If a caller's T does not match the type built for this kind, the
        // ClassCastException surfaces later, where the caller uses the value.
        return when (kind) {
            0 -> {
                // All reading is left to PerfSession's own parcel constructor, so the parcel
                // position afterwards depends entirely on that constructor.
                PerfSession(parcel)
            }

            1 -> {
                // The two longs must be read in the same order Timer writes them.
                Timer(parcel.readLong(), parcel.readLong())
            }

            4 -> {
                // ParcelImpl reads its own contents from the parcel, so this branch consumes
                // nothing directly.
                ParcelImpl(parcel)
            }

            7 -> {
                // Only one strong binder is read from the parcel for this kind. The result goes
                // straight into the zzd constructor.
                zzd(parcel.readStrongBinder())
            }

            8 -> {
                // The ResultReceiver is built empty first, and its a is then set from the binder
                // read next. A receiver built here therefore keeps no other state from the parcel.
                ResultReceiver().apply {
                    val binder = parcel.readStrongBinder()
                    var callback: ResultCallback? = null
                    // A null binder leaves the callback null.
                    if (binder != null) {
                        // Use the in-process implementation when there is one, otherwise wrap the remote binder
                        val local = binder.queryLocalInterface(ResultCallback.DESCRIPTOR)
                        // The queryLocalInterface check means a callback living in the same
                        // process is used directly. Only a binder from another process gets
                        // wrapped in a ResultCallbackProxy.
                        callback = if (local is ResultCallback) {
                            local
                        } else {
                            ResultCallbackProxy().also { it.remote = binder }
                        }
                    }
                    // This runs in every case, so a is set to null when the parcel held a null
                    // binder.
                    a = callback
                }
            }

            9 -> {
                // BinderWrapper is given the parcel and does its own reading.
                BinderWrapper(parcel)
            }

            10 -> {
                // A negative size throws when the arrays are allocated. readIntArray and
                // readBooleanArray throw if the length stored in the parcel differs from size, so
                // the writer must write the count and both arrays with equal lengths.
                val size = parcel.readInt()
                // The layout is a count, then a key int array, then a boolean array. For example,
                // a count of 2 with keys [3, 7] and values [true, false] gives put(3, true) and
                // then put(7, false). A duplicate key keeps the later value.
                ParcelableSparseBooleanArray(size).apply {
                    val keys = IntArray(size)
                    val values = BooleanArray(size)
                    parcel.readIntArray(keys)
                    parcel.readBooleanArray(values)
                    repeat(size) { put(keys[it], values[it]) }
                }
            }

            11 -> {
                val size = parcel.readInt()
                // This has the same layout and rules as kind 10, but the values are a second int
                // array. For example, keys [1, 4] with values [10, 20] give put(1, 10) and put(4,
                // 20).
                ParcelableSparseIntArray(size).apply {
                    val keys = IntArray(size)
                    val values = IntArray(size)
                    parcel.readIntArray(keys)
                    parcel.readIntArray(values)
                    repeat(size) { put(keys[it], values[it]) }
                }
            }

            12 -> {
                // The first int is the result code, and the second int is a presence flag for the
                // Intent. For example, the ints 0 then 0 give ActivityResult(0, null) with no
                // Intent read. A nonzero flag makes Intent.CREATOR read the Intent that follows.
                ActivityResult(
                    parcel.readInt(),
                    if (parcel.readInt() != 0) Intent.CREATOR.createFromParcel(parcel) else null
                )
            }

            13 -> {
                // The reads go in this order: the IntentSender, an Intent that may be null, then
                // two ints. The !! throws NullPointerException when the written IntentSender is
                // null, because the request cannot be built without one.
                IntentSenderRequest(
                    parcel.readParcelable(IntentSender::class.java.classLoader)!!,
                    parcel.readParcelable(Intent::class.java.classLoader),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            14 -> {
                try {
                    // Any zzax thrown while parsing the string is rethrown as a RuntimeException,
                    // so callers see an unchecked failure from createFromParcel.
                    zzay.a(parcel.readString())
                } catch (e: zzax) {
                    throw RuntimeException(e)
                }
            }

            16 -> {
                // The first constant whose a equals res wins and returns straight out of
                // createFromParcel. An unknown code maps to OTHER_ERROR instead of failing.
                val res = parcel.readInt()
                // The loop scans the constants in declaration order. For example, if res matches
                // the a of the third constant, that constant is returned at once and the rest are
                // never checked.
                val values = ErrorCode.values()
                val size = values.size
                var i = 0
                while (i < size) {
                    val errorCode = values[i]
                    if (res == errorCode.a) return errorCode as T
                    i++
                }
                // This line is reached only when no constant's a equals res.
                return ErrorCode.OTHER_ERROR as T
            }

            17 -> {
                // The fields are first set to 0, 0 and null. They are then read as one float, one
                // int and one flag int. The reads go in exactly that order, so they must match the
                // writer.
                Entry().apply {
                    a = 0.0f
                    b = 0
                    c = null
                    a = parcel.readFloat()
                    b = parcel.readInt()
                    // The object is read only when the flag int is exactly 1; any other value
                    // leaves c null.
                    if (parcel.readInt() == 1) {
                        c = parcel.readParcelable<Parcelable>(Any::class.java.classLoader)
                    }
                }
            }

            19 -> {
                val z = SafeParcelReader.y(parcel)
                var bundle: Bundle? = null
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    if (w.toChar() != '\u0002') {
                        SafeParcelReader.x(w, parcel)
                    } else {
                        bundle = SafeParcelReader.a(w, parcel)
                    }
                }
                // Each SafeParcelReader branch passes the same bound to j once the loop ends,
                // before the object is built.
                SafeParcelReader.j(z, parcel)
                // bundle stays null when no field 2 appears before the bound, and RemoteMessage is
                // then built with null.
                RemoteMessage(bundle)
            }

            20 -> {
                val z = SafeParcelReader.y(parcel)
                var string = null as String?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    // Any id other than 1 is skipped, so extra fields from a newer writer do not
                    // break reading.
                    if (w.toChar() != '\u0001') {
                        SafeParcelReader.x(w, parcel)
                    } else {
                        string = SafeParcelReader.e(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // string stays null when field 1 is absent, and the credential is built with it
                // either way.
                GithubAuthCredential(
                    string
                )
            }

            21 -> {
                val z = SafeParcelReader.y(parcel)
                var string = null as String?
                var string2 = null as String?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    when (w.toChar()) {
                        '\u0001' -> string = SafeParcelReader.e(w, parcel)
                        '\u0002' -> string2 = SafeParcelReader.e(w, parcel)
                        else -> SafeParcelReader.x(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // Fields 1 and 2 are read independently, so either string can reach the
                // constructor as null. If an id appears twice, the later value wins.
                GoogleAuthCredential(
                    string, string2
                )
            }

            22 -> {
                // Id 3 is not matched, so it goes to SafeParcelReader.x with the other unknown
                // ids.
                val z = SafeParcelReader.y(parcel)
                var string = null as String?
                var string2 = null as String?
                var string3 = null as String?
                var flag = false
                var string4 = null as String?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    when (w.toChar()) {
                        '\u0001' -> string = SafeParcelReader.e(w, parcel)
                        '\u0002' -> string2 = SafeParcelReader.e(w, parcel)
                        '\u0004' -> string3 = SafeParcelReader.e(w, parcel)
                        '\u0005' -> flag = SafeParcelReader.k(w, parcel)
                        '\u0006' -> string4 = SafeParcelReader.e(w, parcel)
                        else -> SafeParcelReader.x(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // The constructor order differs from the field ids. string4 comes from id 6 and is
                // passed before flag, which comes from id 5. flag stays false when field 5 is
                // absent.
                PhoneAuthCredential(
                    string, string2, string3, string4, flag
                )
            }

            23 -> {
                // q and n play the same roles as z and w do in the other branches: q is the bound,
                // and n is each field header.
                val q = SafeParcelReader.y(parcel)
                var s: String? = null
                var t: String? = null
                var w: String? = null
                // x stays 0 when field 3 is absent. The constructor takes it first, unlike the
                // field id order.
                var x: Long = 0
                while (parcel.dataPosition() < q) {
                    val n = parcel.readInt()
                    when (n.toChar()) {
                        '\u0001' -> s = SafeParcelReader.e(n, parcel)
                        '\u0002' -> t = SafeParcelReader.e(n, parcel)
                        '\u0003' -> x = SafeParcelReader.u(n, parcel)
                        '\u0004' -> w = SafeParcelReader.e(n, parcel)
                        else -> SafeParcelReader.x(n, parcel)
                    }
                }

                SafeParcelReader.j(q, parcel)
                // For example, fields 1, 2 and 4 with no field 3 give PhoneMultiFactorInfo(0, s,
                // t, w).
                PhoneMultiFactorInfo(
                    x, s, t, w
                )
            }

            24 -> {
                val z = SafeParcelReader.y(parcel)
                var string = null as String?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    // Any id other than 1 is skipped.
                    if (w.toChar() != '\u0001') {
                        SafeParcelReader.x(w, parcel)
                    } else {
                        string = SafeParcelReader.e(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // Like kind 20, this yields a credential holding a single string, which may be
                // null.
                PlayGamesAuthCredential(
                    string
                )
            }

            25 -> {
                // Field 4 is read with zzagq.CREATOR and cast to zzagq?. totpData stays null when
                // the field is absent.
                val z = SafeParcelReader.y(parcel)
                // i stays 0 when field 3 is absent.
                var i = 0L
                var string = null as String?
                var string2 = null as String?
                var totpData = null as zzagq?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    when (w.toChar()) {
                        '\u0001' -> string = SafeParcelReader.e(w, parcel)
                        '\u0002' -> string2 = SafeParcelReader.e(w, parcel)
                        '\u0003' -> i = SafeParcelReader.u(w, parcel)
                        '\u0004' -> totpData = SafeParcelReader.d(
                            parcel, w, zzagq.CREATOR
                        ) as zzagq?
                        else -> SafeParcelReader.x(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // The arguments follow the field id order 1, 2, 3, 4.
                TotpMultiFactorInfo(
                    string, string2, i, totpData
                )
            }

            26 -> {
                val z = SafeParcelReader.y(parcel)
                var string = null as String?
                var string2 = null as String?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    when (w.toChar()) {
                        '\u0001' -> string = SafeParcelReader.e(w, parcel)
                        '\u0002' -> string2 = SafeParcelReader.e(w, parcel)
                        else -> SafeParcelReader.x(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // Like kind 21, ids 1 and 2 supply the two strings, and either may be null.
                TwitterAuthCredential(
                    string, string2
                )
            }

            27 -> {
                val z = SafeParcelReader.y(parcel)
                var flag = false
                var flag2 = false
                var string = null as String?
                var string2 = null as String?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    // Field ids start at 2 here; a field 1, if present, is skipped with the other
                    // unknown ids.
                    when (w.toChar()) {
                        '\u0002' -> string = SafeParcelReader.e(w, parcel)
                        '\u0003' -> string2 = SafeParcelReader.e(w, parcel)
                        '\u0004' -> flag = SafeParcelReader.k(w, parcel)
                        '\u0005' -> flag2 = SafeParcelReader.k(w, parcel)
                        else -> SafeParcelReader.x(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // The constructor takes the strings from ids 2 and 3 first, then the flags from
                // ids 4 and 5. Both flags default to false.
                UserProfileChangeRequest(
                    string, string2, flag, flag2
                )
            }

            28 -> {
                val z = SafeParcelReader.y(parcel)
                var string = null as String?
                var string2 = null as String?
                var string3 = null as String?
                var string4 = null as String?
                var flag = false
                var string5 = null as String?
                var flag2 = false
                var string6 = null as String?
                var i = 0
                var string7 = null as String?
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    // Ids run from 1 to 10, with '\t' being 9 and '\n' being 10. i stays 0 and
                    // both flags stay false when their fields are absent.
                    when (w.toChar()) {
                        '\u0001' -> string = SafeParcelReader.e(w, parcel)
                        '\u0002' -> string2 = SafeParcelReader.e(w, parcel)
                        '\u0003' -> string3 = SafeParcelReader.e(w, parcel)
                        '\u0004' -> string4 = SafeParcelReader.e(w, parcel)
                        '\u0005' -> flag = SafeParcelReader.k(w, parcel)
                        '\u0006' -> string5 = SafeParcelReader.e(w, parcel)
                        '\u0007' -> flag2 = SafeParcelReader.k(w, parcel)
                        '\u0008' -> string6 = SafeParcelReader.e(w, parcel)
                        '\t' -> i = SafeParcelReader.s(w, parcel)
                        '\n' -> string7 = SafeParcelReader.e(w, parcel)
                        else -> SafeParcelReader.x(w, parcel)
                    }
                }
                SafeParcelReader.j(z, parcel)
                // The arguments follow the field id order 1 to 10. For example, a parcel holding
                // only id 9 with value 3 gives all strings null, both flags false and i = 3.
                ActionCodeSettings(
                    string, string2, string3, string4, flag, string5, flag2, string6, i, string7
                )
            }

            else -> {
                // Every field is read and discarded, so the token carries no data from the parcel.
                val z = SafeParcelReader.y(parcel)
                // Each header found before the bound is passed straight to SafeParcelReader.x,
                // with no id matched.
                while (parcel.dataPosition() < z) {
                    val w = parcel.readInt()
                    SafeParcelReader.x(w, parcel)
                }
                SafeParcelReader.j(z, parcel)
                // The token is built with no arguments, whatever fields the parcel held.
                ForceResendingToken()
            }
        } as T
    }

    /**
     * Each branch returns an array of the given size filled with nulls, cast to Array<T> without a
     * check. A negative size throws NegativeArraySizeException from arrayOfNulls. Kinds with no
     * branch, such as 2, 3, 5, 6, 15 and 18, get a ForceResendingToken array, matching the
     * fallback in createFromParcel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> {
        // Keep these kind numbers in step with createFromParcel so that arrays and single objects
        // match.
        return when (kind) {
            0 -> arrayOfNulls<PerfSession>(size)
            1 -> arrayOfNulls<Timer>(size)
            4 -> arrayOfNulls<ParcelImpl>(size)
            7 -> arrayOfNulls<zzd>(size)
            8 -> arrayOfNulls<ResultReceiver>(size)
            9 -> arrayOfNulls<BinderWrapper>(size)
            10 -> arrayOfNulls<ParcelableSparseBooleanArray>(size)
            11 -> arrayOfNulls<ParcelableSparseIntArray>(size)
            12 -> arrayOfNulls<ActivityResult>(size)
            13 -> arrayOfNulls<IntentSenderRequest>(size)
            14 -> arrayOfNulls<zzay>(size)
            16 -> arrayOfNulls<ErrorCode>(size)
            17 -> arrayOfNulls<Entry>(size)
            19 -> arrayOfNulls<RemoteMessage>(size)
            20 -> arrayOfNulls<GithubAuthCredential>(size)
            21 -> arrayOfNulls<GoogleAuthCredential>(size)
            22 -> arrayOfNulls<PhoneAuthCredential>(size)
            23 -> arrayOfNulls<PhoneMultiFactorInfo>(size)
            24 -> arrayOfNulls<PlayGamesAuthCredential>(size)
            25 -> arrayOfNulls<TotpMultiFactorInfo>(size)
            26 -> arrayOfNulls<TwitterAuthCredential>(size)
            27 -> arrayOfNulls<UserProfileChangeRequest>(size)
            28 -> arrayOfNulls<ActionCodeSettings>(size)
            else -> arrayOfNulls<ForceResendingToken>(size)
        } as Array<T>
    }
}
