/*
 * Runs the license check for an activity and also serves as the listener for the resulting
 * dialogs. checkLicense stores the activity and builds a ServerManagedPolicy keyed on the package
 * name and the device's android_id. It starts a LicenseChecker only when the policy does not
 * already allow access, and results go to LicenseCallback. destroyChecker releases that checker if
 * one was created.
 */
package mojo;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.i;

public final class LicenseManager implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private static ServerManagedPolicy checker;
    private static LicenseChecker validator;
    /**
     * LicenseCallback reads this field to build its dialogs, so checkLicense must set it before
     * any callback arrives.
     */
    static Activity activity;
    private static final byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static void destroyChecker() {
        if (validator != null) {
            validator.onDestroy();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Any dismissal finishes the activity; onClick does nothing, so OK simply dismisses the
        // dialog.
        activity.finish();
    }

    public static void checkLicense(Activity a) {
        activity = a;

        String androidId = Settings.Secure.getString(a.getContentResolver(), "android_id");
        i callback;

        checker = new ServerManagedPolicy(a, new AESObfuscator(salt, a.getPackageName(), androidId));

        if (!checker.allowAccess()) {
            callback = new LicenseCallback();
            validator = new LicenseChecker(a, checker, "YOUR_BASE64_PUBLIC_KEY");
            validator.checkAccess(callback);
        }
    }

}
