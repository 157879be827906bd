// Stand-in for the licensing library's checker and the licence server: every check is refused, answered on the main thread.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public void checkAccess(final i callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.a();
            }
        });
    }

    public void onDestroy() {
    }
}
