package net.brinevio.buka.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import mojo.FontRegistry;
import mojo.NotifyingNode;
import mojo.Sprite2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import stubs.GameRunner;
import stubs.Launcher;

/** The game data in src/main/assets, loaded at start as the program loads it. */
@RunWith(GameRunner.class)
public class AssetsTest {
    @Test
    public void everyAssetLoadsAtStart() {
        Launcher.start(800, 480);
        for (int id = 0; id <= 22; id++) {
            assertNotNull(Assets.getImage(id).getTexture());
        }
        for (int key : new int[] {1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13}) {
            assertNotNull(FontRegistry.getFont(key).getPageTexture());
        }
        assertNotNull(Sprite2.getSprite(24));
        for (int id = 0; id < 8; id++) {
            assertNotNull(Assets.getSound(id));
        }
        for (int id = 0; id < 3; id++) {
            assertNotNull(Assets.getMusic(id));
            assertNotNull(Assets.getTexture(id));
        }
        assertEquals(LevelScreen.activeScreen, ObjectRegistry.get(19));
    }

    @Test
    @Config(qualifiers = "de")
    public void germanTextsReplaceTheLookedUpOnes() {
        Launcher.start(800, 480);
        assertEquals("Neues Spiel starten?\nDein Fortschritt geht verloren.", ((StringListHolder) ObjectRegistry.get(158)).strings[0]);
        assertEquals("Verbindung fehlgeschlagen", NotifyingNode.unescape("Connection Failed"));
    }
}
