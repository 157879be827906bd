/*
 * Starts the game under a German locale and checks that the German texts replace both an entry in
 * a registry string list and a string localised directly.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertEquals;

import mojo.NotifyingNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import stubs.GameRunner;
import stubs.Launcher;

/** The localised texts in src/main/assets (nls, nls_de), read at start as the program reads them. */
@RunWith(GameRunner.class)
public class AssetsTest {
    @Test
    @Config(qualifiers = "de")
    public void germanTextsReplaceTheLookedUpOnes() {
        // The de qualifier has selected the German locale before the launcher starts.
        Launcher.start(800, 480);
        assertEquals("Neues Spiel starten?\nDein Fortschritt geht verloren.", ((StringListHolder) ObjectRegistry.get(158)).strings[0]);
        assertEquals("Verbindung fehlgeschlagen", NotifyingNode.localize("Connection Failed"));
    }
}
