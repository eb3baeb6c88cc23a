/*
 * Holds one idea record for Firebase Realtime Database: text, packed phrase key, rating, status,
 * timestamp and owner name and uid. The database mapper reads and writes the persisted fields
 * through the public getters and setters. The loader sets uid, mine and invalid afterwards, since
 * they are marked Exclude. isValid decides whether a loaded record can be used, and asPhrase turns
 * the packed key into a Phrase. Every accessor locks the instance, and isValid locks the same
 * monitor, so fields read together stay consistent across threads.
 */
package pl.bralavia.funnyweather.databaseobjects;

import com.google.firebase.database.Exclude;

import hashing.HashCombiner;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.weather.phrases.ConditionParameterType;
import app.weather.phrases.ContentType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.weather.phrases.PhraseKey;

import pl.bralavia.funnyweather.textmanagers.Phrase;

/**
 * Class representing an idea in the database
 */
@Keep
public class Idea {

    /**
     * These are the only status values isValid accepts, so a new status must also be added to that
     * check.
     */
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_REJECTED = -1;
    public static final int STATUS_SCHEDULED = 1;

    private String content;

    /**
     * Packed phrase key unpacked by asPhrase, where 0 means no phrase. It is stored as an int,
     * though getPhrase and setPhrase use long.
     */
    private int phrase;
    private long rating;

    private @Status int status;

    /**
     * Typed Object so the constructor can take any value, while setTimestamp stores a Long and
     * lgetLongTimestamp casts back to Long.
     */
    private Object timestamp;

    private String ownerName;

    private String ownerUid;

    /**
     * These fields are transient and marked Exclude. They are set after loading through setUid,
     * setMine and invalidate, not read with the other fields.
     */
    @Exclude
    private transient String uid;

    @Exclude
    private transient boolean mine;

    @Exclude
    private transient boolean invalid;

    public Idea() {
    }

    /**
     * Status and rating start at 0, which is STATUS_DEFAULT. uid stays null until setUid runs, so
     * isValid returns false until then.
     */
    public Idea(String phraseStr, int phrase, User user, Object timestamp) {
        this.content = phraseStr;
        ownerName = user.name;
        ownerUid = user.uid;
        this.timestamp = timestamp;
        this.phrase = phrase;
    }

    /**
     * Static so it can accept null, which returns false. It holds the record's own lock, so status
     * and all fields are read as one consistent snapshot.
     */
    @Exclude
    public static boolean isValid(Idea single) {
        if (single == null) return false;

        synchronized (single) {
            @Status int status = single.status;
            return (status == STATUS_COMPLETED
                    || status == STATUS_DEFAULT
                    || status == STATUS_REJECTED
                    || status == STATUS_SCHEDULED)
                    && single.content != null
                    && single.ownerName != null
                    && single.ownerUid != null && single.uid != null && !single.invalid;
        }
    }

    private static String cut(String content) {
        if (content == null) {
            return null;
        } else if (content.length() <= 16) {
            return content;
        } else {
            return content.substring(0, 16);
        }
    }

    /**
     * Returns null when phrase is 0. The low 8 bits are ignored. phrase is PhraseKey.encode(0), so the
     * top byte is the time type's code (ContentType.value). Example: 0x83020500 gives time type 3
     * (code 0x83), parameter type 2, variant 5. The unsigned shift keeps the top byte from going
     * negative.
     */
    public synchronized Phrase asPhrase() {
        if (phrase == 0)
            return null;

        Phrase result = new Phrase();
        result.setContent(content);
        PhraseKey key = result.getPhraseInfo();
        int p = this.phrase;

        // Packed as: time type (bits 24-31), parameter type (16-23), variant (8-15)
        key.setTimeType(ContentType.fromCode(p >>> 24));
        key.setParameterType(ConditionParameterType.fromId((p >> 16) & 0xFF));
        key.setVariant((p >> 8) & 0xFF);
        return result;
    }

    @Override
    public synchronized boolean equals(Object obj) {
        // Compares every field, including the excluded uid, mine and invalid, so the same stored
        // record with a different mine flag is not equal. uidEquals compares identity by uid
        // alone.
        return obj instanceof Idea && TextUtils.equals(uid, ((Idea) obj).uid)
                && TextUtils.equals(content, ((Idea) obj).content)
                && TextUtils.equals(ownerName, ((Idea) obj).ownerName)
                && TextUtils.equals(ownerUid, ((Idea) obj).ownerUid)
                && (timestamp == null ? ((Idea) obj).timestamp == null : timestamp.equals(((Idea) obj).timestamp))
                && rating == ((Idea) obj).rating
                && status == ((Idea) obj).status
                && phrase == ((Idea) obj).phrase
                && mine == ((Idea) obj).mine
                && invalid == ((Idea) obj).invalid;
    }

    public synchronized String getContent() {
        return content;
    }

    public synchronized String getOwnerName() {
        return ownerName;
    }

    public synchronized String getOwnerUid() {
        return ownerUid;
    }

    /**
     * Widened to long for the mapper; setPhrase narrows it back to int.
     */
    public synchronized long getPhrase() {
        return phrase;
    }

    public synchronized long getRating() {
        return rating;
    }

    public synchronized @Status long getStatus() {
        return status;
    }

    public synchronized Object getTimestamp() {
        return timestamp;
    }

    public synchronized @Exclude String getUid() {
        return uid;
    }

    @Override
    public synchronized int hashCode() {
        int result = 17;
        result = HashCombiner.combineObject(result, content);
        result = HashCombiner.combineObject(result, ownerName);
        result = HashCombiner.combineObject(result, ownerUid);
        result = HashCombiner.combineObject(result, uid);
        result = HashCombiner.combineObject(result, timestamp);
        // Folds rating to 32 bits by XORing its high half into the low half, as Long.hashCode
        // does; rating 5 contributes 5. Phrase and status are then added, with a multiply by 31
        // before each step.
        result = ((result * 31 + (int) (rating ^ (rating >>> 32))) * 31 + phrase) * 31 + status;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = HashCombiner.combineInt(result, mine ? 1231 : 1237);
        return HashCombiner.combineInt(result, invalid ? 1231 : 1237);
    }

    /**
     * One-way flag: nothing clears invalid, so isValid stays false for this instance from here on.
     */
    public synchronized void invalidate() {
        this.invalid = true;
    }

    public synchronized @Exclude boolean isMine() {
        return mine;
    }

    /**
     * Returns 0 when no timestamp is set; otherwise the stored value must be a Long.
     */
    public synchronized long lgetLongTimestamp() {
        if (timestamp == null) return 0;
        return (Long) timestamp;
    }

    public synchronized void setContent(String content) {
        this.content = content;
    }

    @Exclude
    public synchronized void setMine(boolean mine) {
        this.mine = mine;
    }

    public synchronized void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public synchronized void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    /**
     * Keeps only the low 32 bits, which hold the whole packed key read by asPhrase.
     */
    public synchronized void setPhrase(long phrase) {
        this.phrase = (int) phrase;
    }

    public synchronized void setRating(long rating) {
        this.rating = rating;
    }

    public synchronized void setStatus(@Status int status) {
        this.status = status;
    }

    public synchronized void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public synchronized void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public synchronized String toString() {
        // Shows only the uid, so two records with the same uid print alike.
        return "Idea#" + uid;
    }

    /**
     * False for null o. Two records whose uids are both null count as equal here, because
     * TextUtils.equals treats two nulls as equal.
     */
    public synchronized boolean uidEquals(Idea o) {
        return o != null && TextUtils.equals(this.uid, o.uid);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }
}
