/*
 * Reads and writes big-endian integers and length-prefixed modified UTF-8 strings in a byte
 * buffer. Reads and writes share one position, which is checked against limit. Any access past
 * limit throws RuntimeException, and every fixed-width access checks its full width before
 * position moves. The buffer comes from the capacity constructor or from wrap; the no-argument
 * constructor leaves it null until wrap is called. To save data, beginRecord empties the stream,
 * the caller writes fields, and saveRecord stores the written prefix under a key.
 */
package net.brinevio.buka.game;

import java.util.Arrays;
import mojo.Platform;

public final class DataStream {
    private byte[] buffer;
    private int position;
    private int limit;

    public DataStream() {
    }

    public DataStream(int capacity) {
        buffer = new byte[capacity];
        limit = capacity;
    }

    /**
     * Moves position forward eight bytes with the same limit check as readLong, without reading
     * them.
     */
    public final void skipLong(int i) {
        if (position + 8 > limit) {
            throw new RuntimeException();
        }
        position += 8;
    }

    public final void writeLong(long val) {
        if (position + 8 > limit) {
            throw new RuntimeException();
        }
        int pos = position;
        position += 8;
        byte[] array = buffer;
        // The most significant byte comes first, so 0x0102030405060708L is stored as the bytes 01
        // 02 03 04 05 06 07 08.
        array[pos + 0] = (byte) ((val >> 56) & 0xFF);
        array[pos + 1] = (byte) ((val >> 48) & 0xFF);
        array[pos + 2] = (byte) ((val >> 40) & 0xFF);
        array[pos + 3] = (byte) ((val >> 32) & 0xFF);
        array[pos + 4] = (byte) ((val >> 24) & 0xFF);
        array[pos + 5] = (byte) ((val >> 16) & 0xFF);
        array[pos + 6] = (byte) ((val >> 8) & 0xFF);
        array[pos + 7] = (byte) ((val >> 0) & 0xFF);
    }

    public final void writeString(String str) {
        // A null string is written as a zero length, and readString returns that as an empty
        // string, so null comes back as "".
        if (str == null) {
            writeShort(0);
            return;
        }

        int strlen = str.length();
        // Encode the string in modified UTF-8
        int utflen = 0;
        // This first pass only sizes the encoding: 1 byte for chars 1 to 127, 2 for char 0 and 128
        // to 2047, and 3 for the rest. The 2-byte length prefix caps the total at 65535.
        for (int i = 0; i < strlen; i++) {
            char c = str.charAt(i);
            if ((c > 0) && (c <= 127)) {
                utflen += 1;
            } else if ((c == 0) || ((c >= 128) && (c <= 2047))) {
                utflen += 2;
            } else {
                utflen += 3;
            }
            if (utflen > 65535) throw new RuntimeException();
        }
        // The total is checked before writeShort, so a string that does not fit throws with
        // nothing written and position unchanged.
        if (position + 2 + utflen > limit) {
            throw new RuntimeException();
        }
        writeShort(utflen);
        int i = position;
        byte[] array = buffer;
        for (int j = 0; j < strlen; j++) {
            char c = str.charAt(j);
            if ((c > 0) && (c <= 127)) {
                array[i++] = (byte) (c);
            } else if ((c == 0) || ((c >= 128) && (c <= 2047))) {
                // For 'é' (0xE9) this writes 0xC3 and then 0xA9.
                array[i++] = (byte) (192 | ((c >> 6) & 31));
                array[i++] = (byte) (128 | ((c >> 0) & 63));
            } else {
                array[i++] = (byte) (224 | ((c >> 12) & 15));
                array[i++] = (byte) (128 | ((c >> 6) & 63));
                array[i++] = (byte) (128 | ((c >> 0) & 63));
            }
        }
        position = i;
    }

    /**
     * Position restarts at 0, and length becomes the limit for both reads and writes.
     */
    public final void wrap(byte[] buf, int offset, int length) {
        buffer = buf;
        position = 0;
        limit = length;
    }

    public final void writeIntArray(int[] arr) {
        // The element count comes before the values, as a short.
        writeShort(arr.length);
        for (int i = 0; i < arr.length; i++) {
            writeInt(arr[i]);
        }
    }

    /**
     * Reads count ints into arr starting at index of. It does not read the length prefix that
     * writeIntArray writes, so callers read that prefix with readShort first.
     */
    public final void readIntArray(int[] arr, int of, int count) {
        for (int i = 0; i < count; i++) {
            arr[of++] = readInt();
        }
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    public final int getPosition() {
        return position;
    }

    public final void writeByte(int val) {
        if (position >= limit) {
            throw new RuntimeException();
        }
        buffer[position++] = (byte) val;
    }

    /**
     * The stream, emptied for the next record.
     */
    public final DataStream beginRecord() {
        reset();
        return this;
    }

    /**
     * Keeps what was written since beginRecord as the app's saved record key.
     */
    public final void saveRecord(int key) {
        // Only the bytes before position are saved, so a record of three ints stores 12 bytes.
        Platform.saveBytes(key, Arrays.copyOf(buffer, position));
    }

    public final void reset() {
        position = 0;
        // Makes the whole buffer the limit again, replacing any shorter limit set by wrap.
        limit = buffer.length;
    }

    public final void writeShort(int val) {
        if (position + 2 > limit) {
            throw new RuntimeException();
        }
        int pos = position;
        position += 2;
        byte[] array = buffer;
        array[pos + 0] = (byte) ((val >> 8) & 0xFF);
        array[pos + 1] = (byte) ((val >> 0) & 0xFF);
    }

    public final int readByte() {
        if (position + 1 > limit) {
            throw new RuntimeException();
        }
        // The byte comes back sign-extended, so 0xFF reads as -1.
        return buffer[position++];
    }

    public final void writeInt(int val) {
        if (position + 4 > limit) {
            throw new RuntimeException();
        }
        int pos = position;
        position += 4;
        byte[] array = buffer;
        array[pos + 0] = (byte) ((val >> 24) & 0xFF);
        array[pos + 1] = (byte) ((val >> 16) & 0xFF);
        array[pos + 2] = (byte) ((val >> 8) & 0xFF);
        array[pos + 3] = (byte) ((val >> 0) & 0xFF);
    }

    public final int readShort() {
        if (position + 2 > limit) {
            throw new RuntimeException();
        }
        int pos = position;
        position += 2;
        byte[] array = buffer;
        // The high byte is sign-extended, so the bytes FF FE read as -2, not 65534. This is why
        // readString masks the length it reads.
        return (array[pos] << 8) | (array[pos + 1] & 0xff);
    }

    public final int readInt() {
        if (position + 4 > limit) {
            throw new RuntimeException();
        }
        int pos = position;
        position += 4;
        byte[] array = buffer;
        // Only the top byte is left unmasked, because shifting it left by 24 pushes its
        // sign-extension bits out of the int.
        return ((array[pos + 0] << 24) |
                ((array[pos + 1] & 0xFF) << 16) |
                ((array[pos + 2] & 0xFF) << 8) |
                ((array[pos + 3] & 0xFF) << 0)
        );
    }

    public final long readLong() {
        if (position + 8 > limit) {
            throw new RuntimeException();
        }
        int pos = position;
        position += 8;
        byte[] array = buffer;
        // Every byte is masked before it is widened to long, so no sign extension reaches the
        // higher bits.
        return ((((long) (array[pos + 0] & 0xFF)) << 56) |
                (((long) (array[pos + 1] & 0xFF)) << 48) |
                (((long) (array[pos + 2] & 0xFF)) << 40) |
                (((long) (array[pos + 3] & 0xFF)) << 32) |
                (((long) (array[pos + 4] & 0xFF)) << 24) |
                (((long) (array[pos + 5] & 0xFF)) << 16) |
                (((long) (array[pos + 6] & 0xFF)) << 8) |
                (((long) (array[pos + 7] & 0xFF)) << 0));
    }

    public final String readString() {
        // the length prefix is unsigned
        int utflen = readShort() & 0xffff;
        // An empty string takes only the two length bytes.
        if (utflen == 0) {
            return "";
        }
        int count = position;
        byte[] val = buffer;
        // we use the high end as an endpoint
        utflen = utflen + count;
        // From here utflen is the end index in the buffer rather than a byte count: position 10
        // with length 4 gives end 14. A string that would run past limit throws.
        if (utflen > limit) {
            throw new RuntimeException();
        }
        // Count the number of characters
        int strlen = 0;
        // The first pass only counts characters to size the array. Malformed lead bytes are
        // counted as one char here and rejected in the second pass.
        int i = count;
        while (i < utflen) {
            strlen += 1;
            int c1 = val[i++] & 0xff;
            switch (c1 >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;
                case 12:
                case 13:
                    i = i + 1;
                    break;
                case 14:
                    i = i + 2;
                    break;
            }
        }
        char[] str = new char[strlen];
        int j = 0;
        i = count;
        while (i < utflen) {
            int c1 = val[i++] & 0xff;
            switch (c1 >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // 0xxxxxxx
                    str[j++] = (char) c1;
                    break;
                case 12:
                case 13: {
                    // 110x xxxx 10xx xxxx
                    if (i + 1 > utflen) {
                        throw new RuntimeException();
                    }
                    // The char cast sign-extends the byte, but only its top two bits are tested
                    // and its low six bits used, and neither is changed by the extension.
                    char c2 = (char) val[i++];
                    if ((c2 & 0xC0) != 0x80) {
                        throw new RuntimeException();
                    }
                    // The bytes C3 A9 decode to (0x03 << 6) | 0x29 = 0xE9.
                    str[j++] = (char) (((c1 & 0x1F) << 6) | (c2 & 0x3F));
                    break;
                }
                case 14: {
                    // 1110 xxxx 10xx xxxx 10xx xxxx
                    if (i + 2 > utflen) {
                        throw new RuntimeException();
                    }
                    char c2 = (char) val[i++];
                    char c3 = (char) val[i++];
                    if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
                        throw new RuntimeException();
                    }
                    str[j++] = (char) (((c1 & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
                    break;
                }
                default:
                    // 10xx xxxx, 1111 xxxx
                    throw new RuntimeException();
            }
        }
        // Position moves past the string only after the whole string has decoded, so an exception
        // leaves it just after the length prefix.
        position = i;
        return new String(str);
    }
}
