/*
 * Character sequence for text that can be wiped: it keeps its own copy of the input and, on clear
 * or close, overwrites it before switching to a shared empty array, so it works in
 * try-with-resources.
 */
package app.util4;

import java.util.Arrays;

public final class CharBuffer implements CharSequence, AutoCloseable {
    public char[] chars;
    public static final char[] EMPTY_CHARS = new char[0];

    public CharBuffer(char[] in) {
        // A null array gives an empty buffer; a null String in the other constructor throws
        // NullPointerException.
        if(in == null) chars = EMPTY_CHARS;
        else          chars = Arrays.copyOf(in, in.length);
    }

    public CharBuffer(String in) {
        this(in.toCharArray());
    }

    // Overwrites the contents before releasing them
    public void clear() {
        // On an already cleared buffer this fills the empty array, so repeated clears do nothing.
        Arrays.fill(chars, (char) 1);
        chars = EMPTY_CHARS;
    }

    public char charAt(int index) {
        return chars[index];
    }

    public void close() {
        clear();
    }

    public boolean equals(Object obj) {
        if(obj == null)  return false;
        if(obj == this)  return true;
        else if(!(obj instanceof CharBuffer)) return false;

        int len = chars.length;
        if(((CharBuffer)obj).chars.length != len) return false;
        for(int i = 0; i < len; i++) if(chars[i] != ((CharBuffer)obj).chars[i]) return false;
        return true;
    }

    public int hashCode() {
        return Arrays.hashCode(chars);
    }

    public int length() {
        return chars.length;
    }

    public CharSequence subSequence(int start, int end) {
        char[] buff = new char[end - start];
        System.arraycopy(chars, start, buff, 0, end - start);
        CharBuffer out = new CharBuffer(buff);
        // The constructor copied buff, so the temporary is zeroed and only the new buffer keeps
        // the text.
        Arrays.fill(buff, (char) 0);
        return out;
    }

    public String toString() {
        return new String(chars);
    }

    public void reverse() {
        int len = chars.length;
        int half = len / 2;

        // Swaps from both ends inward; for abcd, half is 2 and it swaps 0 with 3 and 1 with 2,
        // while an odd middle character stays put.
        for(int i = 0; i < half; i++) {
            char[] ch = chars;
            int pos = len - i - 1;
            char h = ch[i];
            ch[i] = ch[pos];
            ch[pos] = h;
        }
    }
}
