/*
 * Chooses, once at startup, a helper object for the running Android SDK level, and
 * version-dependent calls go through it. init() parses the SDK number and, for DONUT and later,
 * loads a subclass by name. Older levels use this base class, whose defaults handle a single touch
 * pointer.
 */
package mojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class PlatformHelper
{
	public static PlatformHelper instance;

	private static PlatformHelper createInstance(String className)
	{
		PlatformHelper platformHelper = null;

		try
		{
			// Any failure to load or instantiate the named class is swallowed and yields null.
			platformHelper = (PlatformHelper)Class.forName(className).newInstance();
		}
		catch (Exception ex)
		{
		}

		return platformHelper;
	}

	// Picks the helper subclass for the running SDK level
	public static void init()
	{
		// Must run before instance is used; GameSurfaceView.init calls it.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			instance = createInstance("mojo.SDK11");
		}
		else if (sdkVersion >= Build.VERSION_CODES.ECLAIR)
		{
			instance = createInstance("mojo.SDK5");
		}
		else if (sdkVersion >= Build.VERSION_CODES.DONUT)
		{
			instance = createInstance("mojo.SDK4");
		}
		else
		{
			instance = new PlatformHelper();
		}
	}

	public static int sdkVersion;

	public int getPointerId(MotionEvent event, int pointerIndex)
	{
		// The base version reports every event as pointer 0. getPointerX and getPointerY ignore
		// the index and read the primary pointer.
		return 0;
	}

	public BitmapDrawable toDrawable(Bitmap bitmap)
	{
		return new BitmapDrawable(bitmap);
	}

	public void attachView(View view)
	{
	}

	public float getPointerX(MotionEvent event, int pointerIndex)
	{
		return event.getX();
	}

	public BitmapFactory.Options createBitmapOptions()
	{
		return new BitmapFactory.Options();
	}
	
	public float getPointerY(MotionEvent event, int pointerIndex)
	{
		return event.getY();
	}
	
}
