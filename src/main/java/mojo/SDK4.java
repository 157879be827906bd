/*
 * Supplies bitmap helpers: drawables bound to the activity's resources, and decode options with
 * inScaled turned off so bitmaps keep their pixel size instead of being scaled for screen density.
 */
package mojo;

import android.graphics.Bitmap;

public class SDK4 extends PlatformHelper {

    @Override
    public final android.graphics.drawable.BitmapDrawable toDrawable(Bitmap bitmap) {
        return new android.graphics.drawable.BitmapDrawable(MainActivity.instance.getResources(), bitmap);
    }

    @Override
    public final android.graphics.BitmapFactory.Options createBitmapOptions() {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inScaled = false;
        return options;
    }
}
