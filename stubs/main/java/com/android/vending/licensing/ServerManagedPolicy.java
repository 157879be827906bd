// Stand-in for the licensing library's cached policy: it holds no licence, so access is never allowed.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    public boolean allowAccess() {
        return false;
    }
}
