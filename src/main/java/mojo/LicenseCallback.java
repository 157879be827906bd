/*
 * Receives license checker results and, unless the activity is finishing, shows an alert whose
 * click and dismissal go to a new LicenseManager, and that manager's onDismiss finishes the
 * activity. The no-argument a() shows a connection message. a(j) shows the same message for
 * NOT_MARKET_MANAGED and an "Application error" message naming any other code.
 */
package mojo;

import android.app.AlertDialog;

import com.android.vending.licensing.i;
import com.android.vending.licensing.j;

final class LicenseCallback implements i {
    @Override
    public final void a() {
        // Nothing is shown if the activity is already finishing.
        if (!LicenseManager.activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LicenseManager.activity);
            builder.setTitle("License Manager");
            builder.setMessage("Android Market is unable to validate the license. Please make sure your internet connection is on and try again.");

            LicenseManager listener = new LicenseManager();
            builder.setPositiveButton("OK", listener);
            AlertDialog dialog = builder.show();
            // Dismissing the dialog by any means, including OK, ends the activity through
            // LicenseManager.onDismiss.
            dialog.setOnDismissListener(listener);
        }
    }

    @Override
    public final void a(j errorCode) {
        if (!LicenseManager.activity.isFinishing()) {
            LicenseManager licenseChecker;
            AlertDialog.Builder builder;
            if (errorCode == j.NOT_MARKET_MANAGED) {
                builder = new AlertDialog.Builder(LicenseManager.activity);
                builder.setTitle("License Manager");
                builder.setMessage("Android Market is unable to validate the license. Please make sure your internet connection is on and try again.");
                licenseChecker = new LicenseManager();
                builder.setPositiveButton("OK", licenseChecker);
                AlertDialog dialog = builder.show();
                dialog.setOnDismissListener(licenseChecker);
            } else {
                builder = new AlertDialog.Builder(LicenseManager.activity);
                builder.setTitle("License Manager");
                // String concatenation inserts the error code's toString text.
                builder.setMessage("Application error: " + errorCode);
                licenseChecker = new LicenseManager();
                builder.setPositiveButton("OK", licenseChecker);
                AlertDialog dialog = builder.show();
                dialog.setOnDismissListener(licenseChecker);
            }
        }
    }

}
