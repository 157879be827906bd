/*
 * Computes the standard CRC-32 with the reflected polynomial 0xEDB88320 and a 256-entry lookup
 * table. The table is built by the first constructor call and shared statically, so an instance
 * must exist before the static update is called.
 */
package net.brinevio.buka.game;

public final class Crc32 {
    private static int[] table;

    public Crc32() {
        if (table == null) {
            table = buildTable();
        }
    }

    public static int update(byte[] data, int offset, int len) {
        // Starting from all ones and inverting the result at the end follows the usual CRC-32
        // convention.
        int crc = 0xffffffff;
        int[] temp = table;
        for (int i = len - 1; i >= 0; i--) {
            crc = temp[(data[offset++] ^ crc) & 0xff] ^ (crc >>> 8);
        }
        crc ^= 0xffffffff;
        return crc;
    }

    private static int[] buildTable() {
        int[] result = new int[256];
        for (int i = 0; i < 256; i++) {
            int j = i;
            for (int k = 8; --k >= 0; ) {
                if ((j & 1) != 0) {
                    j = j >>> 1;
                    j = j ^ 0xedb88320;
                } else {
                    j = j >>> 1;
                }
            }
            result[i] = j;
        }
        return result;
    }
}
