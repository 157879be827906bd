/*
 * Provides menu screens with a shared animated backdrop and with helpers that build buttons,
 * labels and text sized to the virtual resolution. onLoad sets up the static background and 20
 * particles once for every menu screen, then builds a widget tree through createScreen and its two
 * layout hooks. Input goes to the current widget tree, tickTime advances a shared tick that moves
 * the particles, and paint draws the particles and background beneath the widgets. showOverlay and
 * hideOverlay swap a popup in and out as that tree, and onExit waits while a waiting popup is
 * showing.
 */
package net.brinevio.buka.game;

import mojo.EventSink;
import mojo.FixedMath;
import mojo.Font;
import mojo.FontRegistry;
import mojo.GameCore;
import mojo.GlHolder;
import mojo.Sprite;
import mojo.Transform;

public class MenuScreen extends Scene {
	protected PopupOverlay overlay;

	protected TouchDelegateContainer screen;

	private int transitionTimer;

	/**
	 * The icon and the label both sit at the bottom left and take the given colour; either one is
	 * skipped when null. The box is inset 8 pixels from each screen edge.
	 */
	private static PressableContainer buildButton(final String name,
			final Sprite drawable, final int color) {
		final PressableContainer box = new PressableContainer();
		box.setLayout(new WeightedLayout(8, 1));
		if (drawable != null) {
			final IconView child = new IconView();
			child.setTouchable(false);
			child.setDrawable(drawable);
			child.setColor(color);
			child.setAlign(getStyle(LayoutParams.ALIGN_PARENT_LEFT,
					LayoutParams.ALIGN_PARENT_BOTTOM));
			box.addChild(child);
		}
		if (name != null) {
			final Font font = FontRegistry.getFont(2);
			final AnchoredText label = new AnchoredText();
			label.setTouchable(false);
			label.setTextAndFont(name, font);
			label.setColor(color);
			label.setAlign(getStyle(LayoutParams.ALIGN_PARENT_LEFT,
					LayoutParams.ALIGN_PARENT_BOTTOM));
			box.addChild(label);
		}
		box.setBounds(8, 8, GameCore.virtualWidth - 16, GameCore.virtualHeight - 16);
		return box;
	}

	public static PressableContainer createIcon(final EventSink listener,
			final int id, final int drawable, final int color) {
		final PressableContainer btn = new PressableContainer();
		btn.setLayer(id);
		btn.addListener(listener);
		final IconView icon = new IconView();
		icon.setDrawable(Assets.getImage(drawable));
		icon.setColor(color);
		icon.setTouchable(false);
		btn.addChild(icon);
		return btn;
	}

	public static PressableContainer addLeftButton(final Container parent,
			final String title, final Sprite drawable, final int color) {
		final PressableContainer btn =
				MenuScreen.buildButton(title, drawable, -1);
		btn.setAlign(LayoutParams.create(LayoutParams.ALIGN_PARENT_LEFT,
				LayoutParams.ALIGN_PARENT_BOTTOM));
		parent.addChild(btn);
		return btn;
	}

	public static PressableContainer addBackground(final Container parent,
			final EventSink listener, final int id, final int drawable,
			final int frame) {
		final PressableContainer btn =
				createIcon(listener, 0, 1, 1090519039);
		btn.setAlign(getStyle(LayoutParams.ALIGN_PARENT_LEFT,
				LayoutParams.ALIGN_PARENT_TOP));
		// Covers the whole screen except an 8-pixel margin on every side.
		btn.setBounds(8, 8, GameCore.virtualWidth - 16,
				GameCore.virtualHeight - 16);
		parent.addChild(btn);
		return btn;
	}

	/**
	 * The label uses colour -1 and anchor 0 and is not touchable, so presses reach the container.
	 * The container carries the id as its layer and notifies the listener.
	 */
	public static PressableContainer addLabel(final Container parent,
			final EventSink listener, final int id, final String text,
			final Font font, final int width, final int height) {
		final PressableContainer btn = new PressableContainer();
		btn.setLayer(id);
		btn.addListener(listener);
		final AnchoredText label = new AnchoredText();
		label.setTextAndFont(text, font);
		label.setColor(-1);
		label.setAnchor(0);
		label.setTouchable(false);
		btn.addChild(label);
		parent.addChild(btn);
		return btn;
	}

	public static AnchoredText addText(final Container parent,
			final String text, final Font font, final int color,
			final LayoutParams align) {
		final AnchoredText t = new AnchoredText();
		t.setAlign(align);
		t.setTextAndFont(text, font);
		t.setColor(color);
		parent.addChild(t);
		return t;
	}

	public static void setDefaultBounds(final Container w, final int top,
			final int horizontal) {
		MenuScreen.setBounds(w, top, horizontal, top, horizontal);
	}

	public static void setBoundsWithMargin(final Container widget,
			final int top, final int horizontal, final int bottom) {
		MenuScreen.setBounds(widget, top, horizontal, bottom, horizontal);
	}

	/**
	 * Margins are given clockwise from the top. For a 1440-wide screen with 8-pixel left and right
	 * margins, the width is 1424.
	 */
	private static void setBounds(final Container widget, final int top,
			final int right, final int bottom, final int left) {
		widget.setBounds(left, top, GameCore.virtualWidth - left - right,
				GameCore.virtualHeight - top - bottom);
	}

	// Distance along (dx, dy) from the screen centre to just past the screen edge.
	private static int scaleDistance(final int dx, final int dy,
			final int margin) {
		final int adx = Math.abs(dx);
		final int ady = Math.abs(dy);
		int div;
		// Values are 16.16 fixed point. Only the larger component counts, so the axis the
		// direction leans toward picks which half-extent is divided. For dx = 65536 (1.0), dy = 0,
		// width 1440 and margin 100, the result is 820 pixels in 16.16.
		if (adx > ady) div =
				FixedMath.divide((GameCore.virtualWidth / 2 + margin)
						<< 16, adx);
		else div =
				FixedMath.divide((GameCore.virtualHeight / 2 + margin)
						<< 16, ady);
		return div;
	}

	public static PressableContainer addRightButton(final Container parent,
			final String title, final Sprite drawable, final int color) {
		final PressableContainer btn =
				MenuScreen.buildButton(title, drawable, color);
		btn.setAlign(LayoutParams.create(LayoutParams.ALIGN_PARENT_RIGHT,
				LayoutParams.ALIGN_PARENT_BOTTOM));
		parent.addChild(btn);
		return btn;
	}

	public static PressableContainer addCloseButton(final Container parent) {
		return MenuScreen.addLeftButton(parent, null, Assets.getImage(3), -1);
	}

	public static int percentOfWidth(final int value) {
		return GameCore.virtualWidth * value / 100;
	}

	public static PressableContainer addBackButton(final Container parent) {
		return MenuScreen.addLeftButton(parent, null, Assets.getImage(3), -1);
	}

	// 8 ints per particle: type, scale, x, y, vx, vy, spawn tick, lifetime
	private static int[] particles;

	private static Sprite[] particleImages;

	private static Sprite background;

	private static Transform view;

	private static int tick;

	/**
	 * The 36 slots cover every pair with horizontal and vertical values in 0..5, keyed as horiz *
	 * 6 + vert. Each pair's LayoutParams is created once and then shared by all callers.
	 */
	private static LayoutParams[] styleCache = new LayoutParams[36];

	public static LayoutParams getStyle(final int horiz, final int vert) {
		final int key = horiz * 6 + vert;
		LayoutParams r = MenuScreen.styleCache[key];
		if (r == null) {
			r = LayoutParams.create(horiz, vert);
			MenuScreen.styleCache[key] = r;
		}
		return r;
	}

	private static Transform matrix = new Transform();

	private void initParticle(int idx) {
		idx <<= 3;
		// Every draw at or below 0 becomes 0, so type 0 comes up more often than the other images.
		final int type = Math.max(0, Rand.randomBetween(-2, 2));
		final int distance = Rand.randomBetween(32768, 98304);
		// distance is a 16.16 scale from 0.5 to 1.5. maxDist is the matching half size in pixels,
		// 65 to 195, and serves as the off-screen margin.
		final int maxDist = distance * 130 / 65536;
		final int baseSpeed =
				Rand.scale(65536, 16384, distance, 131072) * 2;
		final int spawnAngle = Rand.randomBetween(0, 411776);
		final int spawnCos = FixedMath.cos(spawnAngle);
		final int spawnSin = FixedMath.sin(spawnAngle);
		// The start point lies along a random direction from the centre, one particle half size
		// past the screen edge in that direction, so the particle enters from outside the view.
		final int spawnDist =
				MenuScreen.scaleDistance(spawnCos, spawnSin, maxDist);
		final int cx = GameCore.virtualWidth / 2 << 16;
		final int cy = GameCore.virtualHeight / 2 << 16;
		final int startX = FixedMath.multiply(spawnDist, spawnCos) + cx;
		final int startY = FixedMath.multiply(spawnDist, spawnSin) + cy;
		final int targetAngle = Rand.randomBetween(0, 411776);
		// The aim point lies 260 pixels from the centre in a second random direction, so paths
		// cross the middle region rather than always its exact centre.
		final int targetX =
				FixedMath.cos(targetAngle) * 130 * 2 + cx;
		final int targetY =
				FixedMath.sin(targetAngle) * 130 * 2 + cy;
		final int dx = targetX - startX;
		final int dy = targetY - startY;
		final int len = FixedMath.length(dx, dy);
		final int normX = FixedMath.divide(dx, len);
		final int normY = FixedMath.divide(dy, len);
		final int vx = FixedMath.multiply(baseSpeed, normX);
		final int vy = FixedMath.multiply(baseSpeed, normY);
		// end is twice the exit distance along the motion. travelTicks is how many whole ticks
		// baseSpeed needs to cover end, and one more is added to form the stored lifetime.
		final int end =
				MenuScreen.scaleDistance(normX, normY, maxDist) * 2;
		final int travelTicks = FixedMath.divide(end, baseSpeed) >> 16;
		final int tickOffset = 1;
		MenuScreen.particles[idx] = type;
		MenuScreen.particles[++idx] = distance;
		MenuScreen.particles[++idx] = startX;
		MenuScreen.particles[++idx] = startY;
		MenuScreen.particles[++idx] = vx;
		MenuScreen.particles[++idx] = vy;
		MenuScreen.particles[++idx] = MenuScreen.tick;
		MenuScreen.particles[++idx] = travelTicks + tickOffset;
	}

	public static void layoutButtons(final Container parent) {
		final int fontHeight = FontRegistry.getFont(1).getHeight();
		final int maxSpacing = fontHeight / 2;
		int spacing = 0;
		final int count = parent.getChildCount();
		final int available = GameCore.virtualHeight - spacing;
		// Spacing spreads buttons over the height but stays between 0 and half the font height.
		// For font height 40, five buttons and height 600: (600 - 200) / 4 = 100 is cut to 20, the
		// group is 280 high, and it is placed at top 160 across the full width. With one button
		// the divisor stays at 1.
		spacing =
				Rand.clampToRange((available - count * fontHeight) / Math.max(1, count - 1),
						spacing, maxSpacing);
		final int groupWidth = GameMain.virtualWidth;
		final int totalHeight = fontHeight * count + spacing * (count - 1);
		final int left = (GameCore.virtualWidth - groupWidth) / 2;
		final int top = (GameCore.virtualHeight - totalHeight) / 2;
		parent.setBounds(left, top, groupWidth, totalHeight);
	}

	public static void playClickSound() {
		((Effect) ObjectRegistry.get(29)).play();
	}

	@Override
	public void onKeyPressed(final int v) {
		if (this.screen != null) this.screen.onKeyPressed(v);
	}

	@Override
	public void onPointerPressed(final int x, final int y) {
		if (this.screen != null) this.screen.onPointerDown(x, y);
	}

	/**
	 * The overlay is parented to the current screen only once. When waiting, exit is held for 500
	 * frames and this screen does not listen to the overlay; otherwise the timer is 0 and it
	 * listens.
	 */
	protected final void showOverlay(final String text, final boolean waiting) {
		if (this.overlay == null)
			this.overlay = new PopupOverlay();
		// When the overlay already is the screen, its parent is kept, so hideOverlay still returns
		// to the screen shown before the first of several calls.
		if (this.screen != this.overlay)
			this.overlay.setParent(this.screen);
		this.overlay.showMessage(text);
		this.transitionTimer = GameMain.frameCount + 500;
		// Removing first means repeated calls never register this screen twice.
		this.overlay.removeListener(this);
		if (!waiting) {
			this.transitionTimer = 0;
			this.overlay.addListener(this);
		}
		this.screen = this.overlay;
	}

	protected void onAddLayout(final Container parent) {
	}

	public final void setScreen(final TouchDelegateContainer value) {
		this.screen = value;
	}

	protected final void exitScreen() {
		// Calls the base exit directly, without the overlay wait that onExit applies.
		super.onExit();
	}

	@Override
	public void onLoad() {
		// background also marks whether the shared static state exists, so that state is built
		// only for the first menu screen loaded.
		if (MenuScreen.background == null) {
			MenuScreen.background = Assets.getImage(17);
			// 16.16 scales that stretch the background to the virtual size on each axis.
			final int sx = (GameCore.virtualWidth << 16) / MenuScreen.background.getWidth();
			final int sy = (GameCore.virtualHeight << 16) / MenuScreen.background.getHeight();
			MenuScreen.view = new Transform();
			MenuScreen.view.setScale(sx, sy);
			MenuScreen.particleImages = new Sprite[3];
			MenuScreen.particleImages[0] = Assets.getImage(18);
			MenuScreen.particleImages[1] = Assets.getImage(19);
			MenuScreen.particleImages[2] = Assets.getImage(20);
			MenuScreen.particles = new int[20 * 8];
			for (int i = 0; i < 20; i++) {
				initParticle(i);
				// start each particle somewhere along its path
				final int idx = (i << 3) + 6;
				final int at =
						Rand.randomBetween(0, MenuScreen.particles[idx + 1]);
				// Example: with lifetime 40 and at = 15, the spawn tick moves back 15, so the
				// first drawn age is 15.
				MenuScreen.particles[idx] = MenuScreen.particles[idx] - at;
			}
		}
		if (this.screen == null) showDefaultScreen();
	}

	@Override
	public final void onKeyReleased(final int v) {
		super.onKeyReleased(v);
	}

	@Override
	public void onPointerReleased(final int x, final int y) {
		if (this.screen != null) this.screen.onPointerUp(x, y);
	}

	protected void onBuildLayout(final Container parent) {
	}

	/**
	 * onAddLayout fills a column spanning the whole screen, and onBuildLayout then adds to the
	 * root after that column. relayout runs last so the children from both hooks get positions.
	 */
	public final TouchDelegateContainer createScreen(final int id) {
		final TouchDelegateContainer root = new TouchDelegateContainer();
		root.setLayer(0);
		root.setLayout(new OverlayLayout());
		root.setBounds(0, 0, GameCore.virtualWidth, GameCore.virtualHeight);
		final Container content = new Container();
		content.setLayout(EvenLayout.VERTICAL);
		content.setAlign(LayoutParams.FILL);
		content.setBounds(0, 0, GameCore.virtualWidth, GameCore.virtualHeight);
		onAddLayout(content);
		root.addChild(content);
		onBuildLayout(root);
		root.relayout();
		return root;
	}

	@Override
	public void onPointerDragged(final int x, final int y) {
		if (this.screen != null) this.screen.onMove(x, y);
	}

	@Override
	public void tickTime() {
		MenuScreen.tick++;
	}

	@Override
	public final void paint() {
		if (this.screen != null) {
			drawParticles();
			this.screen.draw();
		}
	}

	@Override
	protected void onExit() {
		// Exit goes ahead at once unless the overlay is showing. In that case it waits until
		// frameCount reaches transitionTimer, which is 0 for a non-waiting overlay.
		if (this.screen != this.overlay
				|| GameMain.frameCount >= this.transitionTimer)
			super.onExit();
	}

	protected void showDefaultScreen() {
		this.screen = createScreen(0);
	}

	protected final void hideOverlay() {
		if (this.screen == this.overlay)
			this.screen = this.overlay.getParent();
	}

	protected void drawParticles() {
		final GlHolder gl = GlHolder.instance;
		Sound.setMode(gl, 0);
		gl.setAlpha(75);
		final Sprite glow = MenuScreen.particleImages[0];
		final int x = GameCore.virtualWidth / 2;
		final int y = GameCore.virtualHeight / 2;
		final int w2 = glow.getWidth() / 2 << 16;
		final int h2 = glow.getHeight() / 2 << 16;
		MenuScreen.matrix.setScaleAndTranslate(w2, h2, 131072, 131072);
		MenuScreen.matrix.translate(x << 16, y << 16);
		glow.drawWithTransform(MenuScreen.matrix);
		int idx = 0;
		for (int i = 0; i < 20; i++) {
			final int type = MenuScreen.particles[idx++];
			final int distance = MenuScreen.particles[idx++];
			final int sx = MenuScreen.particles[idx++];
			final int sy = MenuScreen.particles[idx++];
			final int vx = MenuScreen.particles[idx++];
			final int vy = MenuScreen.particles[idx++];
			// Position is linear in age: the start point plus the per-tick velocity times the
			// ticks since spawn, all in 16.16.
			final int age = MenuScreen.tick - MenuScreen.particles[idx++];
			final int maxAge = MenuScreen.particles[idx++];
			final int posX = sx + vx * age;
			final int posY = sy + vy * age;
			// half size: 130 pixels at unit scale
			final int size = FixedMath.multiply(distance, 8519680);
			boolean visible = true;
			// A particle is replaced only once it has outlived its lifetime and also lies beyond
			// an edge by more than its half size. It is not drawn on the frame it respawns.
			if (age > maxAge) {
				final int sizeInPixels = size >> 16;
				final int screenX = posX >> 16;
				final int screenY = posY >> 16;
				if (screenX < -sizeInPixels) visible = false;
				else if (screenX > GameCore.virtualWidth + sizeInPixels) visible =
						false;
				else if (screenY < -sizeInPixels) visible = false;
				else if (screenY > GameCore.virtualHeight + sizeInPixels) visible =
						false;
			}
			if (!visible) initParticle(i);
			else {
				// distance doubles as the draw scale, and the translation shifts the image's
				// corner back by the half size from the particle position.
				MenuScreen.matrix.setUniformScale(distance);
				MenuScreen.matrix.setTranslation(posX - size, posY - size);
				final Sprite image = MenuScreen.particleImages[type];
				image.drawWithTransform(MenuScreen.matrix);
			}
		}
		// The background is drawn after the particles with mode 1, and mode 0 is restored for the
		// widgets drawn next.
		Sound.setMode(gl, 1);
		MenuScreen.background.drawWithTransform(MenuScreen.view);
		Sound.setMode(gl, 0);
	}

}
