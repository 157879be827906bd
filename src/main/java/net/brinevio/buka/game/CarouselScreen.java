/*
 * Shows a 3D carousel of textured items read from data, each with a link, and lets the user swipe
 * or press keys to pick one and open its link. Positions are 16.16 fixed point. Input changes only
 * targetPos, and tickTime moves scrollPos toward it by at most 8192 per tick. drawParticles draws
 * up to two neighbours on each side of the centered item through drawItem, which blends between
 * five layout slots. onLoad sets a projection and fetches the textures, and onHide disposes them.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Font;
import mojo.FontRegistry;
import mojo.GameCore;
import mojo.GlHolder;
import mojo.Matrix4;
import mojo.Platform;
import mojo.Sprite;
import mojo.TextAppender;

public final class CarouselScreen extends BaseScreen {
	public static CarouselScreen instance;

	/** Five values per slot: x offset, y offset, angle, scale in percent and brightness. */
	private static final int[] layoutData = {-400, -80, 100, 50, 100, -280, -40,
			75, 60, 180, 0, 0, 0, 100, 255, 280, -40, -75, 60, 180, 400, -80,
			-100, 50, 100};
	private static Matrix4 matrixTool = new Matrix4();
	private String[] links;
	private String[] titles;
	private int[] textureIds;
	private String[] labels;
	private Sprite[] models;
	private int scrollPos;
	private int targetPos;
	private TextAppender textRenderer;
	private int pressX;
	private int pressY;
	private int dragStart;
	private boolean dragged;
	private int lastIndex = -1;
	private final Matrix4 modelMatrix = new Matrix4();
	private final Matrix4 projection = new Matrix4();

	/** Draws a sprite and its dimmed mirror image; the y argument is not used, rows sit at 380. */
	private static void drawItem(int centerX, int y, int position, Sprite sprite) {
		// position is a slot number in 16.16. The high part picks the slot, and the low 16 bits
		// blend toward the next slot, with slot 4 blending with itself. For example, 0x18000 lies
		// halfway between slot 1 and slot 2.
		int slot = position >> 16;
		int nextSlot = Math.min(slot + 1, 4);
		int from = (slot * 5);
		int to = (nextSlot * 5);
		int t = 65535 & position;
		int x = Rand.interpolate(layoutData[from], layoutData[to], t) + centerX;
		int itemY = Rand.interpolate(layoutData[from + 1], layoutData[to + 1], t) + 380;
		// The interpolated angle in degrees is scaled for setRotationY; 100 gives 100*205888/180 =
		// 114382.
		int angle = Rand.interpolate(layoutData[from + 2], layoutData[to + 2], t)
				* 205888 / 180;
		// The scale percent becomes 16.16, so 60 gives 65536*60/100 = 39321.
		int scale = 65536
				* Rand.interpolate(layoutData[from + 3], layoutData[to + 3], t) / 100;
		final int shade = Rand.interpolate(layoutData[from + 4], layoutData[to + 4], t);
		final int w = -sprite.getWidth() / 2;
		// Translating by half the width and the full height after scaling puts the sprite's bottom
		// center on the anchor point.
		final int h = -sprite.getHeight();

		matrixTool.setIdentity();
		matrixTool.setRotationY(angle);
		matrixTool.setTranslation(x << 16, itemY << 16, 0);
		matrixTool.scale(scale, scale, scale);
		matrixTool.translate(w << 16, h << 16, 0);
		sprite.setColor(grayColor(shade));
		sprite.drawWithTransform(matrixTool);

		// The second pass negates the y scale to mirror the sprite below the same base point, at a
		// third of the brightness.
		matrixTool.setIdentity();
		matrixTool.setRotationY(angle);
		matrixTool.setTranslation(x << 16, itemY << 16, 0);
		matrixTool.scale(scale, -scale, scale);
		matrixTool.translate(w << 16, h << 16, 0);
		sprite.setColor(grayColor((shade / 3)));
		sprite.drawWithTransform(matrixTool);
	}

	/** Builds an opaque gray color from a brightness value. */
	private static int grayColor(int value) {
		return (0xFF << 24) | (value << 16) | (value << 8) | value;
	}

	private void handleAction(int action) {
		switch (action) {
			case 1 :
				exitScreen();
				break;
			case 2 :
				// Rounds scrollPos to the nearest item, so 0x18000 (1.5 items) picks item 2.
				int index = (scrollPos + 32768) >> 16;
				final String link = links[index];
				playClickSound();
				Platform.openUrl(link);
				break;
		}
	}

	@Override
	public final void onHide() {
		super.onHide();
		GameCore.applyViewport();
		int count = titles.length;
		// Entries are set to null after dispose, so a later hide skips them.
		for (int i = 0; i < count; i++) {
			Sprite sprite = models[i];
			if (sprite != null) {
				sprite.dispose();
				models[i] = null;
			}
		}
	}

	@Override
	public final void onKeyPressed(int key) {
		// Key 17 moves the target one whole item back and key 18 one forward, each clamped to the
		// first and last items; scrollPos follows over later ticks.
		if (key == 17) {
			targetPos = Math.max(targetPos - 65536, 0);
		} else if (key == 18) {
			int count = titles.length;
			targetPos = Math.min(targetPos + 65536, (count - 1) << 16);
		}
	}

	@Override
	public final void onPointerPressed(int x, int y) {
		// Presses in the bottom 128 units go to the buttons. dragStart -1 marks that no drag is
		// running, so the matching drag and release are passed on as well.
		if (y > (GameCore.virtualHeight - 128)) {
			dragStart = -1;
			super.onPointerPressed(x, y);
		} else {
			pressX = x;
			pressY = y;
			dragged = false;
			dragStart = scrollPos;
		}
	}

	@Override
	public final void onEvent(int type, Object source, Object data) {
		if (source instanceof Widget) {
			handleAction(((Widget) source).getLayer());
		}
	}

	@Override
	public final void load(DataReader dr) {
		instance = this;
		// The stored start index becomes a 16.16 position, and target equals scroll so nothing
		// animates at first.
		scrollPos = dr.readByte() << 16;
		targetPos = scrollPos;
		final int itemCount = dr.readShort();
		links = new String[itemCount];
		titles = new String[itemCount];
		textureIds = new int[itemCount];
		labels = new String[itemCount];
		models = new Sprite[itemCount];
		for (int i = 0; i < itemCount; i++) {
			links[i] = dr.readString();
			titles[i] = dr.readString();
			textureIds[i] = dr.readShort();
			labels[i] = localize(dr.readString());
		}
	}

	@Override
	protected final void onAddLayout(Container container) {
	}

	@Override
	public final void onLoad() {
		super.onLoad();
		final int w = GameCore.virtualWidth << 16;
		final int h = GameCore.virtualHeight << 16;
		final int quarterHeight = h / 4;
		final int quarterWidth = w / 4;
		final int y = h / 2;
		projection.setFrustum(quarterWidth, quarterHeight, y, 3 * y);
		modelMatrix.setIdentity();
		modelMatrix.scaleRows(65536, -65536, 65536);
		modelMatrix.translate(-(w / 2), -y, -2 * y);
		projection.multiply(projection, modelMatrix);
		GlHolder.setProjection(projection);
		int count = titles.length;
		for (int i = 0; i < count; i++) {
			models[i] = Assets.getTexture(textureIds[i]);
		}
	}

	@Override
	public final void onPointerReleased(int x, int y) {
		if (dragStart == -1) {
			super.onPointerReleased(x, y);
		} else {
			onPointerDragged(x, y);
			// After a drag the target snaps to the nearest whole item; for example, 1.3 items
			// becomes item 1.
			targetPos = ((targetPos + 32768) >> 16) << 16;
			// A press that never moved more than 6 units counts as a tap and opens the link of the
			// item scrollPos is nearest to.
			if (!dragged) {
				handleAction(2);
			}
		}
	}

	@Override
	protected final void onBuildLayout(Container container) {
		Widget back = addLeftButton(container, null, Assets.getImage(9), -1);
		back.getAlign().marginLeft = 0;
		// Layers 1 and 2 are the action codes handleAction switches on.
		back.setLayer(1);
		back.addListener(this);
		Widget open = addRightButton(container, null, Assets.getImage(11), -1);
		open.getAlign().marginRight = 0;
		open.setLayer(2);
		open.addListener(this);
	}

	@Override
	public final void onPointerDragged(int x, int y) {
		if (dragStart != -1) {
			int dx = pressX - x;
			int dy = pressY - y;
			// A Manhattan distance above 6 marks the gesture as a drag, and it stays marked until
			// the next press.
			if (!dragged
					&& (Math.abs(dx) + Math.abs(dy) > 6)) {
				dragged = true;
			}
			// Every 400 units of finger travel move one item; dx 200 gives 32768, half an item.
			// Moving the finger left (x falling) advances the carousel.
			dx = dx * 65536 / 400;
			int count = titles.length;
			targetPos = Rand.clampToRange(dragStart + dx, 0, (count - 1) << 16);
		}
	}

	@Override
	public final void tickTime() {
		// The step is capped at 8192, so a one-item move takes 8 ticks.
		scrollPos += Rand.clampToRange(targetPos - scrollPos, -8192, 8192);
	}

	@Override
	protected final void showDefaultScreen() {
		super.showDefaultScreen();
		Font font = FontRegistry.getFont(4);
		int count = titles.length;
		for (int i = 0; i < count; i++) {
			labels[i] = font.wrap(700, labels[i]);
		}
		// Starts with no drag running, so a release before any press goes to the parent.
		dragStart = -1;
		textRenderer = font.createText();
	}

	@Override
	public final void drawParticles() {
		GlHolder.instance.setMode(0);
		int centerX = GameCore.virtualWidth / 2;
		int count = titles.length;
		int current = (scrollPos + 32768) >> 16;
		int index = Math.max(current - 2, 0);
		for (; index < current; index++) {
			// The offset is this item's distance from scrollPos plus two slots, so the centered
			// item lands on slot 2, the middle layout entry. Items already pushed past slot 0 are
			// skipped.
			int offset = (index << 16) + 131072;
			offset -= scrollPos;
			if (offset >= 0) {
				drawItem(centerX, 380, offset, models[index]);
			}
		}
		// Both sides are drawn from far to near and the centered item last, so nearer items paint
		// over farther ones.
		for (int next = Math.min(current + 2, count - 1); next > current; next--) {
			int offset = (next << 16) + 131072;
			offset -= scrollPos;
			if (offset <= 262144) {
				drawItem(centerX, 380, offset, models[next]);
			}
		}
		drawItem(centerX, 380, (current << 16) + 131072 - scrollPos, models[current]);
		// The label text is rebuilt only when the centered item changes.
		if (lastIndex != current) {
			lastIndex = current;
			textRenderer.setText(labels[current], 16);
		}
		textRenderer.drawAligned(GameCore.virtualWidth / 2, 420, 20);
	}
}
