/*
 * Wraps native image decoding. Each load method returns the data field when the native decode
 * returns zero and null otherwise, and the enableDither flag is passed to every decode. release
 * hands the buffer back to native code and clears the field.
 */
package mojo;

public class ImageLoader {
    static native void nativeInit();

    public int width;
    public int height;
    public int format;
    public java.nio.ByteBuffer data;

    private native int decodeFile(String fileName, int offset, int length, boolean dither);

    private native int decodeBuffer(byte[] buffer, int offset, int length, boolean dither);

    private native void releaseData(java.nio.ByteBuffer data);

    static boolean enableDither;

    public final java.nio.ByteBuffer loadFile(String fileName, int offset, int length) {
        // A non-zero native result means failure and gives null. enableDither is passed as the
        // dither argument.
        return decodeFile(fileName, offset, length, enableDither) != 0 ? null : data;
    }

    public final java.nio.ByteBuffer loadBytes(byte[] buffer, int offset, int length) {
        return decodeBuffer(buffer, offset, length, enableDither) != 0 ? null : data;
    }

    public final void release() {
        // The null check lets release be called repeatedly; only the first call reaches native
        // code.
        if (data != null) {
            releaseData(data);
            data = null;
        }
    }
}
