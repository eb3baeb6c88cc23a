/*
 * Checks HTTP/2 frame padding. When the PADDED flag (0x8) is set, one byte of the frame belongs to
 * the pad-length field and is not data. The padding must fit in what is left. For example, length
 * 10 with padding 4 leaves 9 - 4 = 5 bytes of data, while padding 10 throws a PROTOCOL_ERROR.
 */
package http2.connection;

import java.io.IOException;

import common.ErrorMessages;

public abstract class PaddingHelper {

    public static int remainingDataLength(int remainingDataLength, int headerFlags, int paddingLength) throws IOException {
        if ((headerFlags & 8) != 0) remainingDataLength--;
        boolean minus;
        if (paddingLength > remainingDataLength) {
            minus = true;
        } else {
            minus = false;
        }

        if (minus) throw new IOException(ErrorMessages.concat(paddingLength, remainingDataLength, "PROTOCOL_ERROR padding ", " > remaining length "));
        return remainingDataLength - paddingLength;
    }
}
