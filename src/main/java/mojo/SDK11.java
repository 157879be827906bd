/*
 * Puts the attached view's system bars into low-profile mode.
 */
package mojo;

import android.view.View;

public class SDK11 extends SDK5 {
    @Override
    public final void attachView(View view) {
        view.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
