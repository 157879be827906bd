/*
 * Loads atlases, textures, fonts and sprite models once, then keeps three name tables read from
 * the "music", "sounds" and "textures" assets. The getters index those tables by resource id, so
 * loadAll must run before any of them is called.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Font;
import mojo.Platform;
import mojo.Sound;
import mojo.Sprite;
import mojo.SpriteModel;
import mojo.SpriteSheet;

public final class Assets {
    private static SpriteSheet images;
    private static String[] textures;
    private static String[] sounds;
    private static String[] music;

    public static Sprite getImage(int res) {
        return images.getCachedTexture(res);
    }

    public static void loadAll() {
        // Atlases load before their textures, and the "image" sheet is looked up only after both
        // have loaded.
        SpriteSheet.loadAll("atlases");
        SpriteSheet.loadTextures();
        Font.load("fonts");
        SpriteModel.load("sprites");
        images = SpriteSheet.findByName("image");
        DataReader in = Platform.loadAsset("music");
        music = in.readStringArray();
        in.release();
        in = Platform.loadAsset("sounds");
        sounds = in.readStringArray();
        in.release();
        in = Platform.loadAsset("textures");
        textures = in.readStringArray();
        in.release();
    }

    public static Sprite getTexture(int resId) {
        return Platform.loadAssetTexture(textures[resId]);
    }

    public static Sound getMusic(int resId) {
        // Music and sounds are opened by the same call and differ only in its first argument: 0
        // here and 1 in getSound.
        return Platform.openAsset(0, music[resId]);
    }

    public static Sound getSound(int resId) {
        return Platform.openAsset(1, sounds[resId]);
    }
}
