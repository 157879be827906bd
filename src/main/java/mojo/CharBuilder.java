/*
 * A growable char buffer for building text: every append writes at length and grows the array
 * through ensureCapacity, and toString or toBytes read only the first length chars. Numeric
 * appends delegate to NumberUtil, which calls back into appendChar and appendObject. The buffer
 * and length fields are package-visible, so TextAppender reads the chars in place without copying.
 */
package mojo;

public final class CharBuilder
{
    /**
     * Only the first length entries hold text and the rest is spare capacity; growth replaces this
     * array, so a reference to it goes stale after an append.
     */
    char[] buffer;
    int length;
    
    public CharBuilder() {
        this(16);
    }
    
    public CharBuilder(final int capacity) {
        this.buffer = new char[capacity];
    }
    
    public CharBuilder(final String s) {
        this.length = s.length();
        // Leaves 16 spare chars past the copied string.
        this.buffer = new char[this.length + 16];
        s.getChars(0, this.length, this.buffer, 0);
    }
    
    // The offset argument is not applied; characters are read from the start of the array.
    public static byte[] toUtf8(final char[] array, final int offset, final int count) {
        // The first pass sizes the output: one byte for 1 to 0x7F, two for NUL and 0x80 to 0x7FF,
        // three for the rest, so 'A' followed by 'é' (0xE9) needs 3 bytes.
        int length = 0;
        for (int i = 0; i < count; ++i) {
            final char c = array[i + 0];
            if (c > '\0' && c <= '\u007f') {
                ++length;
            }
            else if (c == '\0' || (c >= '\u0080' && c <= '\u07ff')) {
                length += 2;
            }
            else {
                length += 3;
            }
        }
        final byte[] bytes = new byte[length];
        int position = 0;
        for (int j = 0; j < count; ++j) {
            final char c = array[j + 0];
            if (c > '\0' && c <= '\u007f') {
                bytes[position++] = (byte)c;
            }
            else if (c == '\0' || (c >= '\u0080' && c <= '\u07ff')) {
                // Two-byte form, where '?' is 0x3F, the low six-bit mask: 0xE9 gives 0xC3 then
                // 0xA9, and NUL gives C0 80, as in Java's modified UTF-8.
                bytes[position++] = (byte)((c >> 6 & 0x1F) | 0xC0);
                bytes[position++] = (byte)((c & '?') | 0x80);
            }
            else {
                // Each half of a surrogate pair takes this three-byte form on its own, so a
                // supplementary character costs six bytes.
                bytes[position++] = (byte)((c >> 12 & 0xF) | 0xE0);
                bytes[position++] = (byte)((c >> 6 & 0x3F) | 0x80);
                bytes[position++] = (byte)((c & '?') | 0x80);
            }
        }
        return bytes;
    }
    
    private void ensureCapacity(final int capacity) {
        if (capacity > this.buffer.length) {
            // Grows to at least double plus two, so single-char appends copy rarely: a capacity of
            // 16 that needs 17 becomes 34. Only the first length chars are copied.
            final char[] charArray = new char[Math.max(capacity, this.buffer.length * 2 + 2)];
            Platform.copyChars(this.buffer, 0, charArray, 0, this.length);
            this.buffer = charArray;
        }
    }
    
    public final CharBuilder append(final char c) {
        this.ensureCapacity(this.length + 1);
        this.buffer[this.length++] = c;
        return this;
    }
    
    // Always pads with '0' to six digits.
    public final CharBuilder padTo(final int value, final char padChar, final int width) {
        // Appends the digits first, then shifts them right by the padding and fills the gap: 42
        // becomes two digits, padding 4, giving 000042. Seven or more digits get no padding.
        final int start = this.length;
        NumberUtil.appendInt(this, value);
        final int digits = this.length - start;
        int padding = 6 - digits;
        if (padding > 0) {
            this.ensureCapacity(this.length + padding);
            int position = this.length - digits;
            // Source and destination are the same buffer and overlap, with the target to the
            // right.
            Platform.copyChars(this.buffer, position, this.buffer, position + padding, digits);
            this.length += padding;
            // Writes the padding zeros left to right, starting where the digits began.
            while (true) {
                final int remaining = padding - 1;
                if (padding <= 0) {
                    break;
                }
                this.buffer[position] = '0';
                ++position;
                padding = remaining;
            }
        }
        return this;
    }
    
    public final CharBuilder appendObject(final Object o) {
        // A null argument is appended as the four chars null.
        final String string = (o == null) ? "null" : o.toString();
        return this.appendRange(string, 0, string.length());
    }
    
    public final CharBuilder appendRange(final String s, final int start, final int end) {
        // end is exclusive, as with String.getChars, so this reserves exactly end - start chars.
        this.ensureCapacity(this.length + end - start);
        s.getChars(start, end, this.buffer, this.length);
        this.length += end - start;
        return this;
    }
    
    public final void clear() {
        this.setLength(0);
    }
    
    public final void setLength(final int length) {
        // Shrinking keeps the array and its capacity. Lengthening exposes whatever chars are left
        // in the buffer, which are NUL only where the array was never written.
        this.ensureCapacity(length);
        this.length = length;
    }
    
    public final int getLength() {
        return this.length;
    }
    
    public final CharBuilder appendChar(final char c) {
        this.ensureCapacity(this.length + 1);
        this.buffer[this.length++] = c;
        return this;
    }
    
    public final CharBuilder appendHex(final int value) {
        // Writes a minus sign and the magnitude, not two's complement: -1 gives -1 and 255 gives
        // ff.
        NumberUtil.appendHex(this, value, 16);
        return this;
    }
    
    public final byte[] toBytes() {
        return toUtf8(this.buffer, 0, this.length);
    }
    
    @Override
    public final String toString() {
        return new String(this.buffer, 0, this.length);
    }
}
