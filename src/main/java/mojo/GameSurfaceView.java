/*
 * Hosts the game on an Android surface and owns the EGL display, context and window surface.
 * Framework callbacks only record input state: key and touch bit masks, pointer coordinates,
 * trackball totals, sensor readings and pending characters. run() compares that state with the
 * previous frame's snapshot, turns the differences into GameCore calls, ticks and paints, then
 * posts itself back to the Handler after pacing to about 33 ms. surfaceChanged does one-time EGL,
 * GL and sound setup and then resumes. pause() and resume() release and rebuild the window
 * surface, sensors and audio, and destroy() tears everything down and exits the process.
 */
package mojo;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

import net.brinevio.buka.game.LinkedPool;

public final class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable, SensorListener
{
	static int screenWidth;
	static int screenHeight;

	static
	{
		// Value counts and enums of GL state queries, with their names
		int[] glQueries =
		{
			1, 3410, 1, 3411, 1, 3412, 1, 3413, 1, 3414, 1, 3415, 1, 3378, 1, 33000, 1, 33001, 1, 3377, 1, 3382,
			1, 3384, 1, 3385, 1, 3379, 1, 34018, 2, 3386, 4, 2978
		};
		String[] glQueryNames =
		{
			"GL_RED_BITS", "GL_GREEN_BITS", "GL_BLUE_BITS", "GL_ALPHA_BITS", "GL_DEPTH_BITS",
			"GL_STENCIL_BITS", "GL_MAX_CLIP_PLANES", "GL_MAX_ELEMENTS_VERTICES", "GL_MAX_ELEMENTS_INDICES",
			"GL_MAX_LIGHTS", "GL_MAX_MODELVIEW_STACK_DEPTH", "GL_MAX_PROJECTION_STACK_DEPTH",
			"GL_MAX_TEXTURE_STACK_DEPTH", "GL_MAX_TEXTURE_SIZE", "GL_MAX_TEXTURE_UNITS", "GL_MAX_VIEWPORT_DIMS",
			"GL_VIEWPORT"
		};
	}
	
	/**
	 * Last reported position of each pointer, indexed by pointer id, so ids must stay below 8.
	 */
	private final int[] touchX = new int[8];
	private final int[] touchY = new int[8];

	private SensorManager sensorManager;
	private SurfaceHolder holder;
	private Handler handler;

	private float lastTrackballX;
	private float lastTrackballY;

	/**
	 * Touch and key masks hold one bit per pointer id or game key index. The last* copies hold
	 * what run() saw on the previous frame, so XOR yields the bits that changed.
	 */
	private int lastTouchDownMask;

	private int rawOrientation;
	private int displayRotation;
	private int lastRawOrientation;
	private int lastKeyMask;
	private int rotationM00;
	private int rotationM01;
	private int rotationM10;
	private int rotationM11;
	private int lastSensorCount;
	/**
	 * Each holds at most one character key, still flagged with 0x10000. A newer key replaces one
	 * not yet delivered, and 0 means none.
	 */
	private int pendingKeyUp;
	private int pendingKeyDown;
	private int touchDownMask;
	private int sensorCount;
	private int keyDownMask;
	private int frameCount;
	private float trackballX;
	private float trackballY;
	private OrientationWatcher orientationListener;

	static boolean surfaceReady;
	private static GameCore game;
	static GameSurfaceView instance;


	public GameSurfaceView(Context context)
	{
		super(context);

		init();
	}

	// Maps an Android key code to a game key bit index, or to a unicode char flagged with 0x10000; -1 if unmapped
	private static int mapKeyCode(int code, KeyEvent event)
	{
		// Starts at 20 so BACK and CALL, which only break, map to bit 20. The other codes map as
		// follows: digits to 0–9, star to 10, pound to 11, soft keys to 12–13, centre to 14, D-pad
		// to 15–18, menu to 19 and search to 21.
		int c = 20;

		switch (code)
		{
			case KeyEvent.KEYCODE_SOFT_LEFT:
				c = 12;
				break;

			case KeyEvent.KEYCODE_SOFT_RIGHT:
				c = 13;
				break;

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_CALL:
				break;

			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				c = code - KeyEvent.KEYCODE_0;
				break;

			case KeyEvent.KEYCODE_STAR:
				c = 10;
				break;

			case KeyEvent.KEYCODE_POUND:
				c = 11;
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				c = 15;
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				c = 16;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				c = 17;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				c = 18;
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
				c = 14;
				break;

			case KeyEvent.KEYCODE_MENU:
				c = 19;
				break;

			case KeyEvent.KEYCODE_SEARCH:
				c = 21;
				break;

			default:
				// Unmapped keys fall back to their unicode char, flagged so it cannot clash with a
				// bit index; 'a' (97) becomes 0x10061. A key with no char gives -1.
				c = event.getUnicodeChar();
				
				if(c != 0)
				{
					c |= 0x10000;
				}
				else
				{
					c = -1;
				}
		}

		return c;
	}

	private void init()
	{
		instance = this;
		game = MainActivity.game;
		// Must run here because dispatchTouchEvent reads PlatformHelper.instance.
		PlatformHelper.init();
		setKeepScreenOn(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		// The Handler binds to the thread that builds the view, so each posted frame of run()
		// executes on that thread's looper.
		handler = new Handler();
		orientationListener = new OrientationWatcher(this);
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		// Starts with an identity rotation. From CUPCAKE on, when the stored width exceeds the
		// height, both accelerometer axes are negated instead.
		setRotationMatrix(1, 0);

		boolean flipped = screenWidth > screenHeight;

		if (PlatformHelper.sdkVersion >= Build.VERSION_CODES.CUPCAKE && flipped)
		{
			setRotationMatrix(-1, 0);
		}
	}

	private void setRotationMatrix(int xScale, int yScale)
	{
		// Fills the diagonal with xScale and zeroes the other terms, so 1 keeps readings as they
		// are and -1 turns them half a turn.
		rotationM00 = xScale;
		rotationM01 = 0;
		rotationM10 = 0;
		rotationM11 = xScale;
	}

	private void resume()
	{
		// The paused guard means repeated focus or surface callbacks start only one frame loop;
		// the post at the end restarts run().
		if (paused)
		{
			// 2: accelerometer, 1: orientation listener
			if (Platform.hasFlag(2))
			{
				enableSensor(SensorManager.SENSOR_ACCELEROMETER);
			}

			if (Platform.hasFlag(1))
			{
				enableSensor(SensorManager.SENSOR_ORIENTATION);
			}

			// pause() destroys the window surface, so it has to be rebuilt and made current here
			// before painting resumes.
			if (eglSurface == null)
			{
				eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
				egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
			}

			if (MusicTrack.current != null)
			{
				MusicTrack.current.play();
			}

			PooledSound.resumeAll();
			paused = false;
			handler.post(this);
		}
	}

	private void pause()
	{
		if (!paused)
		{
			// Set first so that a frame already posted returns without ticking and stops reposting
			// itself.
			paused = true;
			game.onPause();

			if (Platform.hasFlag(2))
			{
				disableSensor(SensorManager.SENSOR_ACCELEROMETER);
			}

			if (Platform.hasFlag(1))
			{
				disableSensor(SensorManager.SENSOR_ORIENTATION);
			}

			if (eglSurface != null)
			{
				// The surface is unbound before it is destroyed. The context stays alive, so
				// resume() only needs a new surface.
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(eglDisplay, eglSurface);
				eglSurface = null;
			}

			if (MusicTrack.current != null)
			{
				MusicTrack.current.stop();
			}

			PooledSound.pauseAll();
		}
	}

	private void destroy()
	{
		// pause() runs first so sensors, music and sounds stop before the context and display are
		// released. The process then exits.
		pause();
		egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(eglDisplay, eglContext);

		if (eglSurface != null)
		{
			egl.eglDestroySurface(eglDisplay, eglSurface);
		}

		egl.eglTerminate(eglDisplay);
		eglSurface = null;
		eglContext = null;
		eglDisplay = null;

		if (PooledSound.soundPool != null)
		{
			PooledSound.soundPool.release();
			PooledSound.soundPool = null;
		}

		if (MusicTrack.current != null)
		{
			MusicTrack.current.stop();
			MusicTrack.current = null;
		}

		MainActivity.instance.finish();
		System.exit(0);
	}

	private static EGL10 egl;
	private static EGLDisplay eglDisplay;
	private static EGLConfig eglConfig;
	private static EGLContext eglContext;
	private static EGLSurface eglSurface;

	public final void onAccuracyChanged(int sensor, int accuracy)
	{
		
	}

	protected final void onDetachedFromWindow()
	{
		
	}

	public final boolean onKeyDown(int code, KeyEvent event)
	{
		boolean handled = false;

		// Auto-repeat events are consumed without touching any state, so a held key reports a
		// single press.
		if (event.getRepeatCount() > 0)
		{
			handled = true;
		}
		else
		{
			code = mapKeyCode(code, event);
			
			if (code != -1)
			{
				if ((code & 0x10000) == 0)
				{
					keyDownMask |= 1 << code;
				}
				else
				{
					pendingKeyDown = code;
				}

				handled = true;
			}
		}

		return handled;
	}

	public final boolean onKeyUp(int code, KeyEvent event)
	{
		boolean handled = false;
		code = mapKeyCode(code, event);
		
		if (code != -1)
		{
			if ((code & 0x10000) == 0)
			{
				// -1 ^ 1 << code equals ~(1 << code), which clears just this key's bit.
				keyDownMask &= -1 ^ 1 << code;
			}
			else
			{
				pendingKeyUp = code;
			}

			handled = true;
		}

		return handled;
	}

	public final boolean dispatchTouchEvent(MotionEvent event)
	{
		PlatformHelper helper = PlatformHelper.instance;
		int action = event.getAction();
		
		int actionType = action & MotionEvent.ACTION_MASK;
		// On a pointer down or up this is the index of the pointer that changed. For a move it is
		// 0, so only the first pointer's position is refreshed.
		int actionIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		
		int x = (int)helper.getPointerX(event, actionIndex);
		int y = (int)helper.getPointerY(event, actionIndex);
		int id = helper.getPointerId(event, actionIndex);
		
		touchX[id] = x;
		touchY[id] = y;
		
		// The low bit is 1 for DOWN (0), MOVE (2) and POINTER_DOWN (5), and 0 for UP (1), CANCEL
		// (3), OUTSIDE (4) and POINTER_UP (6). For example, POINTER_DOWN gives 5 ^ 1 ^ 1 = 5,
		// whose low bit is 1.
		int pointerDown = (actionType ^ (actionType >> 2) ^ 1) & 1;
		
		// Replaces only this pointer's bit and leaves the bits of other pointers as they were.
		touchDownMask = (~(1 << id) & touchDownMask) | (pointerDown << id);

		return true;
	}

	public final boolean dispatchTrackballEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A trackball press sets bit 14, the same bit as the D-pad centre key, so the game
				// sees it as that key.
				keyDownMask |= 0x4000;
				break;

			case MotionEvent.ACTION_UP:
				keyDownMask &= ~0x4000;
				break;

			case MotionEvent.ACTION_MOVE:
				// Movement accumulates into running totals, and run() sends only the change since
				// its previous frame.
				trackballX += event.getX();
				trackballY += event.getY();
				break;
		}

		return true;
	}

	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean dispatched;

		switch (event.getAction())
		{
			case KeyEvent.ACTION_DOWN:
				dispatched = onKeyDown(event.getKeyCode(), event);
				break;

			case KeyEvent.ACTION_UP:
				dispatched = onKeyUp(event.getKeyCode(), event);
				break;

			default:
				dispatched = true;
		}

		return dispatched;
	}

	public final void enableSensor(int sensor)
	{
		if (sensor == SensorManager.SENSOR_ACCELEROMETER)
		{
			sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		}
		else if (sensor == SensorManager.SENSOR_ORIENTATION)
		{
			orientationListener.enable();
		}
	}

	public final void shutdown()
	{
		destroy();
	}
	
	private float accelZ;
	private float accelX;
	private float accelY;

	public final void onSensorChanged(int sensor, float[] values)
	{
		// The counter lets run() notice a new reading by comparing it with its own copy, with no
		// flag to clear.
		sensorCount++;
		accelX = values[0];
		accelY = values[1];
		accelZ = values[2];
	}

	public final void disableSensor(int sensor)
	{
		if (sensor == SensorManager.SENSOR_ACCELEROMETER)
		{
			sensorManager.unregisterListener(this);
		}
		else if (sensor == SensorManager.SENSOR_ORIENTATION)
		{
			orientationListener.disable();
		}
	}

	public final void onPause()
	{
		pause();
	}

	public final void terminate()
	{
		destroy();
	}

	public final void setOrientation(int orientation)
	{
		rawOrientation = orientation;
	}

	public final void onWindowFocusChanged(boolean hasFocus)
	{
		// Only gaining focus resumes; pausing is left to onPause and surfaceDestroyed.
		if (hasFocus)
		{
			resume();
		}
	}

	public final void run()
	{
		// A paused frame returns without reposting, which ends the loop until resume() posts it
		// again.
		if (!paused)
		{
			long time = SystemClock.uptimeMillis();
			Platform.drainCleanup();
			Platform.runPendingTasks();

			{
				int keys = keyDownMask;
				// Each changed bit becomes one call, lowest bit first. With last 0b0101 and now
				// 0b0110, the diff 0b0011 gives onKeyUp(0) and then onKey(1).
				int keyDiff = lastKeyMask ^ keys;
				if(keyDiff != 0)
				{
					lastKeyMask = keys;
					do
					{
						int key = LinkedPool.lowestSetBit(keyDiff);
						keyDiff &= ~(1 << key);
						if((keys & (1 << key)) != 0)
						{
							game.onKey(key);
						}
						else
						{
							game.onKeyUp(key);
						}
					}while(keyDiff != 0);
				}

				// Character keys reach the game with the 0x10000 flag still set, which keeps them
				// apart from the bit indices above.
				int keyDown = pendingKeyDown;
				int keyUp = pendingKeyUp;

				if(keyDown != 0)
				{
					pendingKeyDown = 0;
					game.onKey(keyDown);
				}

				if(keyUp != 0)
				{
					pendingKeyUp = 0;
					game.onKeyUp(keyUp);
				}
			}

			if ((lastTouchDownMask | touchDownMask) != 0)
			{
				GameCore core = game;
				int lastMask = lastTouchDownMask;
				int mask = touchDownMask;
				int[] xs = touchX;
				int[] ys = touchY;
				int changed = lastMask ^ mask;
				// Counts the pointers that are down now or were down last frame. A single pointer
				// maps directly to down, move and up, while several pointers are reduced to one.
				int pointers = LinkedPool.bitCount(mask | lastMask);
				// touch coordinates are scaled to game space in 16.16 fixed point
				int scaleX = GameCore.scaleToVirtualX;
				int scaleY = GameCore.scaleToVirtualY;

				if (pointers == 1)
				{
					if (mask != 0)
					{
						int id = LinkedPool.lowestSetBit(mask);
						// Example: x 200 with scaleX 0x18000 (1.5) gives 19660800 >> 16 = 300.
						int x = xs[id] * scaleX >> 16;
						int y = ys[id] * scaleY >> 16;

						if (lastMask == 0)
						{
							core.onPointerDown(x, y);
						}
						else
						{
							core.onPointerMove(x, y);
						}
					}
					else
					{
						// With no pointer down, the lifted pointer is the changed bit, and its
						// last recorded position is reported.
						int id = LinkedPool.lowestSetBit(changed);
						core.onPointerUp(xs[id] * scaleX >> 16, ys[id] * scaleY >> 16);
					}
				}
				else if ((~mask & changed) != 0)
				{
					// Some pointer lifted here. If none remain the game gets one up; if exactly
					// one remains it is reported as a move; with two or more left nothing is sent.
					if (mask == 0)
					{
						int id = LinkedPool.lowestSetBit(changed);
						core.onPointerUp(xs[id] * scaleX >> 16, ys[id] * scaleY >> 16);
					}
					else if (LinkedPool.bitCount(mask) == 1)
					{
						int id = LinkedPool.lowestSetBit(mask);
						core.onPointerMove(xs[id] * scaleX >> 16, ys[id] * scaleY >> 16);
					}
				}
				else if ((changed & mask) != 0)
				{
					// A pointer added while others are down is reported as a move to its position,
					// not as a new down.
					int id = LinkedPool.lowestSetBit(changed & mask);
					core.onPointerMove(xs[id] * scaleX >> 16, ys[id] * scaleY >> 16);
				}

				lastTouchDownMask = touchDownMask;
			}

			{
				float tbx = trackballX;
				float tby = trackballY;
				float tbdx = tbx - lastTrackballX;
				float tbdy = tby - lastTrackballY;
				
				if(tbdx != 0 || tbdy != 0)
				{
					lastTrackballX = tbx;
					lastTrackballY = tby;
					// Deltas go to onTrackball in 16.16 fixed point, so 0.5 becomes 32768.
					game.onTrackball((int)(tbdx * 65536), (int)(tbdy * 65536));
				}
			}

			{
				int sensors = sensorCount;
				
				if (lastSensorCount != sensors)
				{
					lastSensorCount = sensors;
					// Each axis is scaled by a fixed factor to an integer. x and y then pass
					// through the rotation set up in init, while z passes unrotated.
					int x = (int)(accelX * 6682.812F);
					int y = (int)(accelY * 6682.812F);
					int z = (int)(accelZ * 6682.812F);

					int gx = rotationM00 * x + rotationM01 * y;
					int gy = rotationM10 * x + rotationM11 * y;
					
					game.onAccelerometer(gx, gy, z);
				}

				int orientation = rawOrientation;

				if (lastRawOrientation != orientation)
				{
					lastRawOrientation = orientation;
					// Rounds the angle to the nearest quarter turn: 44 gives 0, 45 gives 1, 100
					// gives 1, and 315 gives 360 % 360 = 0.
					int o = (orientation + 45) % 360 / 90;
					
					if (o >= 0 && o <= 3 && o != displayRotation)
					{
						displayRotation = o;
					}
				}
			}

			game.onTick();
			frameCount++;

			// The game ticks every frame but paints only once surfaceCreated has set surfaceReady.
			if(surfaceReady)
			{
				game.onPaint();
				egl.eglSwapBuffers(eglDisplay, eglSurface);
				GlHolder.instance.endFrame();
			}
			
			// Aims for about 33 ms per frame and sleeps 1 ms short of the budget. A 20 ms frame
			// gives td 13 and sleeps 12; at td 1 or less the next frame is posted at once.
			long td = 33L - (SystemClock.uptimeMillis() - time);

			if (td > 1)
			{
				SystemClock.sleep(td - 1);
			}

			handler.post(this);
		}
	}

	private static boolean paused;

	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		boolean contextLost = false;

		if (egl != null)
		{
			contextLost = egl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
		}

		// A lost EGL context is not rebuilt here; the whole app is torn down instead.
		if (contextLost)
		{
			destroy();
		}
		else
		{
			// A zero screenWidth marks that EGL, GL and game setup has not happened yet.
			if (screenWidth == 0)
			{
				DisplayMetrics metrics = new DisplayMetrics();

				MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
				Math.round(metrics.xdpi);

				// From HONEYCOMB on, the view's own size replaces the display metrics.
				if (PlatformHelper.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
				{
					screenWidth = getWidth();
					screenHeight = getHeight();
				}
				
				egl = (EGL10)EGLContext.getEGL();
				eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				int[] version = new int[2];
				egl.eglInitialize(eglDisplay, version);
				// Requests a config with no depth buffer. Only the first match is kept, and
				// finding none aborts startup.
				int[] attributes = 
				{
					EGL10.EGL_DEPTH_SIZE, 0,
					EGL10.EGL_NONE
				};
				
				EGLConfig[] configs = new EGLConfig[1];
				int[] configCount = new int[1];
				
				egl.eglChooseConfig(eglDisplay, attributes, configs, 1, configCount);
				
				if(configCount[0] <= 0)
				{
					throw new RuntimeException("no EGL config found");
				}
				
				eglConfig = configs[0];
				eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
				eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
				egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
				
				GL11 gl = (GL11)eglContext.getGL();
				GlHolder.gl = gl;
				Platform.init(gl);
				// Allows eight simultaneous streams on the music stream. PooledSound instances can
				// load only once this pool exists.
				PooledSound.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
				String sign = Platform.signatureHash;
				
				if(!"719ed6613f886cd052eb298dac3d80be".equals(sign))
				{
				}
				
				GameCore.dirty = false;
				game.onInit();
				// Forced true because resume() does nothing unless paused, and it has to start the
				// first frame loop.
				paused = true;
				resume();
			}
			else if (width == screenWidth)
			{
				// Later surface changes resume only when the width matches the one recorded at
				// setup.
				resume();
			}
		}
	}

	public final void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
	}

	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		// Losing the surface pauses, which also releases the EGL window surface built on it.
		pause();
	}

}
