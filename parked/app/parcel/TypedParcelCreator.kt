/*
 * Rebuilds objects from a Parcel for one of several classes, with the constructor's type choosing
 * the branch in both createFromParcel and newArray. Types 0 to 2 loop over tagged fields until the
 * parcel position reaches the value SafeParcelReader.y returned. They keep the ids they know, hand
 * every other id to SafeParcelReader.x, and call SafeParcelReader.j before constructing. Type 4
 * reads BadgeState.State values in a fixed sequence, while 5 and the else branch hand the parcel
 * to the Counter and Trace constructors; type 3 has no branch and, like values outside 0 to 5,
 * reaches the else branch.
 */
package app.parcel

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.internal.firebase_auth_api.zzags
import com.google.android.material.badge.BadgeState
import com.google.firebase.auth.EmailAuthCredential
import com.google.firebase.auth.FacebookAuthCredential
import com.google.firebase.auth.zzf
import com.google.firebase.perf.metrics.Counter
import com.google.firebase.perf.metrics.Trace

import java.util.Locale


/**
 * One creator serves six classes, and type selects which one (UpdateResult has its own). createFromParcel and newArray must
 * agree on the class for each value. Any type outside 0 to 5 falls through to Trace.
 */
class TypedParcelCreator(val type: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any {
        when (type) {
            // Each local starts as null (or false), so a field absent from the parcel reaches the
            // constructor with that default, and a repeated id keeps the last value read.
            0 -> return SafeParcelReader.y(parcel).let { firstField ->
                var field1: String? = null
                var field2: String? = null
                var field3: String? = null
                var field4: zzags? = null
                var field5: String? = null
                var field6: String? = null
                var field7: String? = null

                // firstField is compared against the parcel's position rather than counted, so how
                // many fields are read depends only on how far each call advances the parcel.
                while (parcel.dataPosition() < firstField) {
                    val fieldHeader = parcel.readInt()

                    // toChar keeps only the low 16 bits of the header, so only those bits select
                    // the field id; any id not listed goes to the else branch.
                    when (fieldHeader.toChar()) {
                        '\u0001' -> field1 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0002' -> field2 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0003' -> field3 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0004' -> field4 = SafeParcelReader.d(parcel, fieldHeader, zzags.CREATOR) as zzags?
                        '\u0005' -> field5 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0006' -> field6 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0007' -> field7 = SafeParcelReader.e(fieldHeader, parcel)
                        else -> SafeParcelReader.x(fieldHeader, parcel)
                    }
                }

                SafeParcelReader.j(firstField, parcel)

                // Arguments follow field ids 1 to 7 in order; swapping two String locals would
                // still compile but hand values to the wrong parameters.
                zzf(field1, field2, field3, field4, field5, field6, field7)
            }
            1 -> return SafeParcelReader.y(parcel).let { firstField ->
                var field1: String? = null
                var field2: String? = null
                var field3: String? = null
                var field4: String? = null
                // field5 is the only non-string field in this branch and stays false when id 5 is
                // absent.
                var field5 = false

                while (parcel.dataPosition() < firstField) {
                    val fieldHeader = parcel.readInt()

                    when (fieldHeader.toChar()) {
                        '\u0001' -> field1 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0002' -> field2 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0003' -> field3 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0004' -> field4 = SafeParcelReader.e(fieldHeader, parcel)
                        '\u0005' -> field5 = SafeParcelReader.k(fieldHeader, parcel)
                        else -> SafeParcelReader.x(fieldHeader, parcel)
                    }
                }

                SafeParcelReader.j(firstField, parcel)

                EmailAuthCredential(field1, field2, field3, field4, field5)
            }
            2 -> return SafeParcelReader.y(parcel).let { firstField ->
                var field1: String? = null

                while (parcel.dataPosition() < firstField) {
                    val fieldHeader = parcel.readInt()

                    when (fieldHeader.toChar()) {
                        '\u0001' -> field1 = SafeParcelReader.e(fieldHeader, parcel)
                        else -> SafeParcelReader.x(fieldHeader, parcel)
                    }
                }

                SafeParcelReader.j(firstField, parcel)

                // Only field id 1 is kept; field1 stays null if id 1 is absent.
                FacebookAuthCredential(
                    field1
                )
            }
            4 -> {
                val state = BadgeState.State(0)
                state.i = 255
                state.k = -2
                state.l = -2
                state.m = -2
                state.t = true

                // Values carry no field ids and are read strictly in sequence, so this order must
                // match the order they were written in; one extra or missing read shifts every
                // later value.
                state.a = parcel.readInt()
                // The casts use nullable types, so a null written value stays null, while a value
                // of another class throws ClassCastException.
                state.b = parcel.readSerializable() as Int?
                state.c = parcel.readSerializable() as Int?
                state.d = parcel.readSerializable() as Int?
                state.e = parcel.readSerializable() as Int?
                state.f = parcel.readSerializable() as Int?
                state.g = parcel.readSerializable() as Int?
                state.h = parcel.readSerializable() as Int?
                state.i = parcel.readInt()
                state.j = parcel.readString()
                state.k = parcel.readInt()
                state.l = parcel.readInt()
                state.m = parcel.readInt()
                state.o = parcel.readString()
                state.p = parcel.readString()
                state.q = parcel.readInt()
                state.s = parcel.readSerializable() as Int?
                state.u = parcel.readSerializable() as Int?
                state.v = parcel.readSerializable() as Int?
                state.w = parcel.readSerializable() as Int?
                state.x = parcel.readSerializable() as Int?
                state.y = parcel.readSerializable() as Int?
                state.z = parcel.readSerializable() as Int?
                state.C = parcel.readSerializable() as Int?
                state.A = parcel.readSerializable() as Int?
                state.B = parcel.readSerializable() as Int?
                state.t = parcel.readSerializable() as Boolean?
                state.n = parcel.readSerializable() as Locale?
                state.D = parcel.readSerializable() as Boolean?

                return state
            }
            // Counter and Trace read the parcel in their own constructors; Trace also receives
            // false.
            5 -> return Counter(parcel)
            else -> return Trace(parcel, false)
        }
    }

    /**
     * arrayOfNulls creates an array of the concrete class, which is then viewed as Array<Any?>;
     * storing an object of another class in it throws ArrayStoreException at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (type) {
        // The mapping mirrors createFromParcel, including type 3 falling to Trace, so both methods
        // pick the same class for every type value.
        0 -> arrayOfNulls<zzf>(size)
        1 -> arrayOfNulls<EmailAuthCredential>(size)
        2 -> arrayOfNulls<FacebookAuthCredential>(size)
        4 -> arrayOfNulls<BadgeState.State>(size)
        5 -> arrayOfNulls<Counter>(size)
        else -> arrayOfNulls<Trace>(size)
    } as Array<Any?>
}
