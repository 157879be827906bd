// Stand-in for the licensing library's obfuscator of cached responses; the refusing stand-in caches nothing.
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
