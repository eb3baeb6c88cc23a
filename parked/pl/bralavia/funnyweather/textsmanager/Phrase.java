/*
 * A text phrase with its PhraseInfo, an id, the content and a hidden flag, passed between
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package pl.bralavia.funnyweather.textsmanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import pl.bralavia.funnyweather.utils.ListUtils;

public class Phrase implements Parcelable {

	public final PhraseInfo phraseInfo;
	/**
	 * Starts at -1 when no id is given; it is volatile so a write from one thread is seen by
	 * others.
	 */
	public volatile int id = -1;
	public String content;
	public boolean hidden;

	public Phrase() {
		phraseInfo = new PhraseInfo();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return super.toString() + '{' +
			"content=" + ListUtils.truncate(content, 16) +
			", phraseInfo=" + phraseInfo +
			", id=" + id +
			", hidden=" + hidden +
			'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeInt(id);
		dest.writeByte((byte) (hidden ? 1 : 0));
		// PhraseInfo is flattened into three ints, category, subcategory and variant, which the
		// Parcel constructor rebuilds in that order.
		dest.writeInt(phraseInfo.category);
		dest.writeInt(phraseInfo.subcategory);
		dest.writeInt(phraseInfo.variant);
	}

	protected Phrase(Parcel in) {
		content = in.readString();
		id = in.readInt();
		hidden = in.readByte() != 0;
		phraseInfo = new PhraseInfo(
			in.readInt(),
			in.readInt(),
			in.readInt()
		);
	}

	public static final Creator<Phrase> CREATOR = new Creator<Phrase>() {
		@Override
		public Phrase createFromParcel(Parcel in) {
			return new Phrase(in);
		}

		@Override
		public Phrase[] newArray(int size) {
			return new Phrase[size];
		}
	};

	public Phrase(String content, PhraseInfo phraseInfo, int id) {
		this.phraseInfo = phraseInfo;
		this.content = content;
		this.id = id;
	}

	public boolean hasSameId(Phrase phrase) {
		return phrase != null && id == phrase.id;
	}

	/**
	 * Ignores id and hidden; TextUtils.equals treats two null contents as equal, and a null
	 * argument gives false.
	 */
	public boolean hasSameContent(Phrase phrase) {
		return phrase != null && TextUtils.equals(content, phrase.content) && phraseInfo.equals(phrase.phraseInfo);
	}

}
