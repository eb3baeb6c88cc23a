/*
 * Static helpers for argument checks, compact duration text and object identity strings.
 * appendDuration takes LOCK, lets formatDuration fill the shared static buffer, and copies the
 * written length into the caller's StringBuilder before it releases the lock. formatDuration and
 * writeUnit write straight into that buffer, so their output must be read under LOCK before
 * another call overwrites it.
 */
package util2;

public abstract class DurationFormat {
    public static final Object LOCK = new Object();
    /**
     * Shared 24-char scratch array, reused by every formatDuration call.
     */
    public static char[] buffer = new char[24];

    /**
     * Bounds are inclusive; for example, value 11 with min 0 and max 10 throws "... is out of
     * range of [0, 10] (too high)".
     */
    public static void checkRange(int value, int min, String paramName, int max) {
        if (value < min) {
            String message = paramName + " is out of range of [" + min + ", " + max + "] (too low)";
            throw new IllegalArgumentException(message);
        }
        if (value > max) {
            String message = paramName + " is out of range of [" + min + ", " + max + "] (too high)";
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Only negatives throw; zero passes.
     */
    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void requireNonNull(Object obj, String name) {
        if (obj == null) {
            throw new NullPointerException(name);
        }
    }

    public static void appendDuration(long durationMs, StringBuilder sb) {
        synchronized (LOCK) {
            int length = formatDuration(durationMs);
            sb.append(buffer, 0, length);
        }
    }

    // Writes a signed duration such as "+1d2h3m4s5ms" into the shared buffer and returns its length
    public static int formatDuration(long length) {
        if (buffer.length < 0) {
            buffer = new char[0];
        }
        char[] arr = buffer;
        // Zero is written as a bare "0", with no sign or unit.
        if (length == 0L) {
            arr[0] = '0';
            return 1;
        }
        int offset;
        if (length > 0L) {
            arr[0] = '+';
            offset = 1;
        } else {
            arr[0] = '-';
            offset = 1;
            length = -length;
        }
        int msRemainder = (int)(length % 1000L);
        // Example: 93784005 ms leaves 5 ms and 93784 s, and the steps below split that into 1 day,
        // 2 hours, 3 minutes and 4 seconds.
        int sec = (int)Math.floor(length / 1000L);
        int days = 0;
        int hours = 0;
        int minutes = 0;
        if (sec >= 86400) {
            days = sec / 86400;
            sec -= 86400 * days;
        }

        if (sec >= 3600) {
            hours = sec / 3600;
            sec -= hours * 3600;
        }

        if (sec >= 60) {
            minutes = sec / 60;
            sec -= minutes * 60;
        }

        offset = writeUnit(arr, days, 'd', offset, false, 0);
        // Units are skipped while offset is still 1, meaning nothing has followed the sign yet.
        // Once one unit is written, each later unit is forced even when zero, so 3600000 ms gives
        // "+1h0m0s0ms".
        offset = writeUnit(arr, hours, 'h', offset, offset != 1, 0);
        offset = writeUnit(arr, minutes, 'm', offset, offset != 1, 0);
        offset = writeUnit(arr, sec, 's', offset, offset != 1, 0);
        // Milliseconds are always written, followed by 'm' here and by 's' on the next line, so
        // 500 ms alone gives "+500ms".
        offset = writeUnit(arr, msRemainder, 'm', offset, true, 0);
        arr[offset] = 's';
        offset += 1;
        return offset;
    }

    // Writes the value followed by its unit char when forced or non-zero; returns the new offset
    public static int writeUnit(char[] arr, int value, char unit, int offset, boolean isLast, int minDigits) {
        // isLast forces output even for zero. The minDigits checks only act when isLast is set,
        // and formatDuration always passes 0.
        if (isLast || value > 0) {
            int next = offset;
            int remaining = value;
            // For values over 99 this writes the hundreds digit and keeps the rest in remaining;
            // for example, 500 writes '5' and leaves 0.
            if (isLast && minDigits >= 3 || value > 99) {
                next = (char)(48 + value / 100);
                arr[offset] = ((char)next);
                next = offset + 1;
                remaining = value - 100 * (value / 100);
            }

            // The tens digit is also written when a hundreds digit was already written (offset !=
            // next), so 105 keeps its middle zero.
            if (isLast && minDigits >= 2 || remaining > 9 || offset != next) {
                arr[next] = ((char)(48 + remaining / 10));
                remaining -= 10 * (remaining / 10);
                ++next;
            }

            // The returned offset points just past the unit char.
            arr[next] = ((char)(48 + remaining));
            arr[next + 1] = unit;
            offset = next + 2;
        }

        return offset;
    }

    /**
     * Null becomes "null". An anonymous class has an empty simple name, so the part of the full
     * name after the last dot is used instead. The name is followed by '{' and the identity hash
     * in hex.
     */
    public static void appendObjectIdentity(StringBuilder sb, Object obj) {
        if (obj == null) {
            sb.append("null");
            return;
        }

        String result = obj.getClass().getSimpleName();
        if (result.length() <= 0) {
            result = obj.getClass().getName();
            int dotIndex = result.lastIndexOf('.');
            if (dotIndex > 0) {
                result = result.substring(dotIndex + 1);
            }
        }
        sb.append(result);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(obj)));
    }
}
