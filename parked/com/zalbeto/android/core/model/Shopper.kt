/*
 * Holds an advertising UUID and a limit-tracking flag. It stores them in a PersistableBundleCompat
 * under two fixed keys and reads them back. It also derives a 64-bit hash of the UUID's text.
 * adIdHash passes the UTF-8 bytes of adId.toString() through hash(String), then through a fixed
 * seed, into the ByteBuffer MurmurHash64A routine. fromPersistableBundle reverses
 * toPersistableBundle and wraps parsing in Try, so bad input gives a failure instead of a throw.
 */
package com.zalbeto.android.core.model

import com.zalbeto.shadow.arrow.core.Try
import com.zalbeto.shadow.com.evernote.android.job.util.support.PersistableBundleCompat

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

data class Shopper(
    val adId: UUID,
    val limitTracking: Boolean = false
) {

    /** Field `adId` hashed to a long using MurmurHash64A */
    fun adIdHash(): Long = hash(adId.toString())

    companion object {

        private fun hash(key: ByteArray): Long {
            // Every hash uses this same seed, so equal strings always give equal values.
            return hash64A(key, 0x1234ABCD)
        }

        private fun hash64A(data: ByteArray, seed: Int): Long {
            val arg = ByteBuffer.wrap(data)
            return hash64A(arg, seed)
        }


        /**
         * MurmurHash64A implementation.
         */
        private fun hash64A(buf: ByteBuffer, seed: Int): Long {
            val m = -4132994306676758123L
            val r = 47
            // The length is mixed in first, because remaining() is still the whole input here. For
            // example, a 36-character UUID string gives 4 full 8-byte blocks and a 4-byte tail.
            var h = seed.toLong() xor (buf.remaining() * m)
            var k: Long
            // The caller's byte order is saved here and restored before returning, but the
            // buffer's position is left at its limit.
            val bufByteOrder = buf.order()

            buf.order(ByteOrder.LITTLE_ENDIAN)

            while (buf.remaining() >= 8) {
                k = buf.getLong()
                k *= m
                k = k xor (k ushr r)
                k *= m
                h = h xor k
                h *= m
            }

            // Leftover 1 to 7 bytes are copied into a zeroed 8-byte little-endian buffer. They
            // fill the low bytes of the long, and the higher bytes stay zero.
            if (buf.remaining() > 0) {
                val finish = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                finish.put(buf).rewind()
                h = h xor finish.getLong()
                h *= m
            }

            h = h xor (h ushr r)
            h *= m
            h = h xor (h ushr r)

            buf.order(bufByteOrder)
            return h
        }


        fun fromPersistableBundle(bundle: PersistableBundleCompat): Try<Shopper> {
            return Try {
                // A missing key falls back to the default string, and UUID.fromString rejects any
                // text that is not a UUID, so Try returns a failure instead of throwing.
                val adId = bundle.getString(KEY_AD_ID, "").let { UUID.fromString(it) }
                val limitTracking = bundle.getBoolean(KEY_LIMIT_TRACKING, false)
                Shopper(adId, limitTracking)
            }
        }

        fun hash(key: String): Long {
            return hash(key.toByteArray(Charsets.UTF_8))
        }

        private const val KEY_AD_ID: String = "adId"
        private const val KEY_LIMIT_TRACKING: String = "limitTracking"
    }

    fun toPersistableBundle(): PersistableBundleCompat {
        val persistableBundleCompat = PersistableBundleCompat()
        persistableBundleCompat.putString(KEY_AD_ID, adId.toString())
        persistableBundleCompat.putBoolean(KEY_LIMIT_TRACKING, limitTracking)
        return persistableBundleCompat
    }

    val provider: String = "AAID"
}
