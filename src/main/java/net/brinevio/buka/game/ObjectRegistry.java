/*
 * Builds the game's loaded objects from an asset. load reads a count, creates one object per kind
 * code through createSection, then lets each object read its own configuration from the same
 * stream. The constructor stores the single registry that the static load uses. get hands out the
 * loaded objects by position, and GameObject.create copies new instances from them.
 */
package net.brinevio.buka.game;

import mojo.BitmapFont;
import mojo.DataReader;
import mojo.FontRegistry;
import mojo.Platform;
import mojo.Section;
import mojo.SectionFactory;
import mojo.TextFont;

public final class ObjectRegistry extends SectionFactory {
	private static ObjectRegistry registry;

	/**
	 * Replaced on every load; each index is the position of that object's kind in the asset.
	 */
	private static Section[] loadedObjects;

	/**
	 * id must lie between 0 and the count read by the last load; otherwise, or before any load,
	 * the array access throws.
	 */
	public static Section get(int id) {
		return loadedObjects[id];
	}

	/**
	 * A constructor call must have set registry first. The asset lists n kinds, then n configs in
	 * the same order, so every object exists before any config is read.
	 */
	public static void load(String url) {
		DataReader in = Platform.loadAsset(url);
		int n = in.readShort();
		loadedObjects = new Section[n];
		// create all objects of the section
		for (int i = 0; i < n; i++) {
			int kind = in.readShort();
			Section o = registry.createSection(kind);
			loadedObjects[i] = o;
		}
		for (int i = 0; i < n; i++) {
			loadedObjects[i].load(in);
		}
		// The reader is released only after both passes, because the configs follow the kind list
		// in the same stream.
		in.release( );
	}

	public ObjectRegistry() {
		registry = this;
	}

	@Override
	public final Section createSection(int kind) {
		// Unknown codes, including gaps such as 11 and 14, go to Platform.fail and return null.
		Section section;
		switch (kind) {
		case 4:
			section = new BitmapFont();
			break;
		case 5:
			section = new TextFont();
			break;
		case 6:
			section = new FontRegistry();
			break;
		case 7:
			section = new ScoreListScreen();
			break;
		case 8:
			section = new RateAppScene();
			break;
		case 9:
			section = new ShareScreen();
			break;
		case 10:
			section = new CarouselScreen();
			break;
		case 12:
			section = new WeightedTable();
			break;
		case 13:
			section = new Effect();
			break;
		case 15:
			section = new Missile();
			break;
		case 16:
			section = new Particle();
			break;
		case 17:
			section = new RankingScene();
			break;
		case 18:
			section = new Rock();
			break;
		case 19:
			section = new ScrollingHud();
			break;
		case 20:
			// Besides being returned, the new LevelScreen becomes LevelScreen.activeScreen, so
			// each later kind 20 replaces it there.
			section = LevelScreen.activeScreen = new LevelScreen();
			break;
		case 21:
			section = new StringListHolder();
			break;
		default:
			Platform.fail("unknown type " + kind);
			section = null;
		}
		return section;
	}
}
