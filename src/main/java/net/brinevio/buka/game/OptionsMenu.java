/*
 * Options screen built as rows of a label and a control, each in a shared row layout. The label
 * takes weight 4 and the control weight 6. Each control gets a layer number that onEvent switches
 * on: seek bars set the music and sound volumes, and toggles set game flags 1 and 2. The tilt row
 * appears only when the platform reports capability 2. The close button has layer 1; it saves
 * through ExitScreen and leaves the screen.
 */
package net.brinevio.buka.game;

import mojo.Font;
import mojo.FontRegistry;
import mojo.Sprite;
import mojo.Platform;

public final class OptionsMenu extends MenuScreen {
	public static OptionsMenu instance;
	
	public OptionsMenu() {
		instance = this;
	}
	
	@Override
	public final void onEvent(int type, Object w, Object data) {
		switch (((Widget) w).getLayer()) {
		case 1: // Back.
			// Settings are saved before leaving, so changes made here persist.
			ExitScreen.instance.save();
			exitScreen();
			break;
		case 2: // Sounds.
			// For seek bars, type is the new progress, 0 to 10, stored as a volume of 0 to 100 on
			// channel 1. onAddLayout reads the same channel for the sound bar.
			Platform.setVolume(1, type * 10);
			break;
		case 3: // Music.
			Platform.setVolume(0, type * 10);
			break;
		case 4: // Tilting.
			Sound.play();
			// For toggles, any nonzero type means on.
			GameMain.setFlag(1, type != 0);
			break;
		case 5: // Send score.
			GameMain.setFlag(2, type != 0);
			Sound.play();
			break;
		}
	}
	
	private SeekBar musicItem;
	private SeekBar soundItem;
	
	@Override
	protected final void onAddLayout(Container c) {
		setDefaultBounds(c, 80, percentOfWidth(5));
		c.setLayout(new WeightedLayout(12, 2));
		
		// Channel 0 is music and 1 is sounds, matching the channels onEvent writes.
		int musicVolume = Platform.getVolume(0);
		int soundVolume = Platform.getVolume(1);
		
		Sprite track = Assets.getImage(21);
		Sprite fill = Assets.getImage(22);
		Sprite on = Assets.getImage(16);
		Sprite off = Assets.getImage(15);
		
		LayoutParams rowsep = new LayoutParams();
		rowsep.marginRight = 10;
		rowsep.marginBottom = 0;
		// One layout object is shared by every row.
		WeightedLayout row = new WeightedLayout(0, 1);
		
		LayoutParams rowAlign = new LayoutParams();
		rowAlign.marginTop = 10;
		rowAlign.marginBottom = 10;
		
		LayoutParams labelAlign = new LayoutParams();
		// Labels take 4 and controls 6 parts of each row's width.
		labelAlign.setWidth(4, LayoutParams.WEIGHTED);
		labelAlign.horizontalAlign = LayoutParams.ALIGN_PARENT_LEFT;
		
		LayoutParams controlAlign = new LayoutParams();
		controlAlign.setWidth(6, LayoutParams.WEIGHTED);
		controlAlign.horizontalAlign = LayoutParams.ALIGN_PARENT_LEFT;
		
		Font f = FontRegistry.getFont(5);
		
		Container row1 = new Container();
		row1.setLayout(row);
		row1.setAlign(rowAlign);
		
		AnchoredText label1 = new AnchoredText();
		label1.setTextAndFont(localize("Music"), f);
		label1.setAlign(labelAlign);
		row1.addChild(label1);
		
		musicItem = new SeekBar();
		musicItem.setAlign(controlAlign);
		// Layer 3 routes this bar's changes to the music case in onEvent.
		musicItem.setLayer(3);
		musicItem.setTopPadding(16);
		musicItem.setMaxValue(10);
		// Integer division drops the last digit: volume 75 shows as 7 and is written back as 70 on
		// the next change.
		musicItem.setProgress(musicVolume / 10);
		musicItem.setDrawables(track, fill);
		musicItem.addListener(this);
		row1.addChild(musicItem);
		c.addChild(row1);
		
		Container row2 = new Container();
		row2.setLayout(row);
		row2.setAlign(rowAlign);
		
		AnchoredText label2 = new AnchoredText();
		label2.setTextAndFont(localize("Sounds"), f);
		label2.setAlign(labelAlign);
		row2.addChild(label2);
		
		soundItem = new SeekBar();
		soundItem.setAlign(controlAlign);
		soundItem.setTopPadding(16);
		// Layer 2 routes this bar's changes to the sound case.
		soundItem.setLayer(2);
		soundItem.setMaxValue(10);
		soundItem.setProgress(soundVolume / 10);
		soundItem.setDrawables(track, fill);
		soundItem.addListener(this);
		row2.addChild(soundItem);
		c.addChild(row2);
		
		// Without capability 2 there is no tilt row, so layer 4 events never arrive.
		if (Platform.hasCapability(2)) {
			Container row3 = new Container();
			row3.setLayout(row);
			row3.setAlign(rowAlign);
			
			AnchoredText label3 = new AnchoredText();
			label3.setTextAndFont(localize("Tilting"), f);
			label3.setAlign(labelAlign);
			row3.addChild(label3);
				
			ToggleSprite tiltItem = new ToggleSprite();
			tiltItem.setAlign(controlAlign);
			tiltItem.setLayer(4);
			tiltItem.setOn(GameMain.hasFlag(1));
			tiltItem.setImages(on, off);
			tiltItem.addListener(this);
			row3.addChild(tiltItem);
			c.addChild(row3);
		}
		
		Container row4 = new Container();
		row4.setLayout(row);
		row4.setAlign(rowAlign);
		
		AnchoredText label4 = new AnchoredText();
		label4.setTextAndFont(localize("Send score"), f);
		label4.setAlign(labelAlign);
		row4.addChild(label4);
		
		ToggleSprite sendItem = new ToggleSprite();
		sendItem.setAlign(controlAlign);
		sendItem.setLayer(5);
		// The toggle starts from the stored flag that onEvent updates.
		sendItem.setOn(GameMain.hasFlag(2));
		sendItem.setImages(on, off);
		sendItem.addListener(this);
		row4.addChild(sendItem);
		c.addChild(row4);
	}
	
	@Override
	protected final void onBuildLayout(Container c) {
		Widget close = addCloseButton(c);
		close.setLayer(1);
		close.addListener(this);
	}
}
