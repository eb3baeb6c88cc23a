/*
 * Parcelable holder for a phrase: optional text, a PhraseKey, a numeric id that is -1 until set,
 * and a hidden flag. writeToParcel and the Parcel constructor share one fixed order (content, id,
 * hidden byte, then the key's three ints), and CREATOR rebuilds instances through that
 * constructor.
 */
package pl.bralavia.funnyweather.textmanagers

import android.os.Parcel
import android.os.Parcelable
import app.text.StringTruncator
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import app.weather.phrases.PhraseKey

class Phrase : Parcelable {
    @Volatile var phraseId = -1

    val phraseInfo: PhraseKey

    var content: String?

    var hidden: Boolean = false

    override fun describeContents(): Int { return 0 }

    override fun toString(): String {
        // Content is cut with StringTruncator.truncate(16, ...), and a null content prints as
        // null.
        return super.toString() +
                "{" +
                "content=" + content?.let { StringTruncator.truncate(16, it) } +
                ", phraseInfo=" + phraseInfo +
                ", id=" + this.phraseId +
                ", hidden=" + hidden +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.content)
        dest.writeInt(this.phraseId)
        // hidden is written as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(if (hidden) 1.toByte() else 0.toByte())

        // The key is flattened to three ints and rebuilt in the Parcel constructor with
        // ContentType.fromId and ConditionParameterType.fromId.
        dest.writeInt(this.phraseInfo.timeType.id)
        dest.writeInt(this.phraseInfo.parameterType.id)
        dest.writeInt(this.phraseInfo.variant)
    }

    constructor() {
        this.content = null
        this.phraseInfo = PhraseKey()
    }

    /**
     * hidden stays false here; only the Parcel constructor can set it otherwise.
     */
    constructor(content: String?, info: PhraseKey, id: Int) {
        this.content = null
        this.phraseInfo = info
        this.content = content
        this.phraseId = id
    }

    constructor(parcel: Parcel) {
        this.content = null
        this.content = parcel.readString()
        this.phraseId = parcel.readInt()
        hidden = parcel.readByte().toInt() != 0

        val ctypeId = parcel.readInt()
        val ptypeId = parcel.readInt()
        val variant = parcel.readInt()

        phraseInfo = PhraseKey(ContentType.fromId(ctypeId), ConditionParameterType.fromId(ptypeId), variant)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Phrase> = object : Parcelable.Creator<Phrase> {
            override fun createFromParcel(parcel: Parcel): Phrase {
                return Phrase(parcel)
            }

            override fun newArray(size: Int): Array<Phrase?> = arrayOfNulls<Phrase>(size)
        }
    }
}
