/*
 * Keeps a static registry of sprite sheets read from one asset. Each sheet has a name, bounds, and
 * for every sprite a page index and four uv values. Page textures load later as PNG assets named
 * by the sheet name plus the page number. loadAll must run before findByName or loadTextures,
 * since both walk the static array. getCachedTexture derives one sub-sprite per index from its
 * page and reuses it.
 */
package mojo;

public final class SpriteSheet extends Section {

    private static SpriteSheet[] sheets;

    private String name;
    private short[] bounds;
    private short[] indices;
    private short[] uvs;
    private Sprite[] textures;
    private boolean[] loaded;
    private Sprite[] textureCache;

    /**
     * A linear search that returns the first sheet with an equal name, or null if none matches.
     */
    public static SpriteSheet findByName(String name)
    {
        for (int i = 0; i < sheets.length; i++) {
            SpriteSheet spriteSheet = sheets[i];
            if (name.equals(spriteSheet.name)) {
                return spriteSheet;
            }
        }
        return null;
    }

    public static void loadAll(String assetPath)
    {
        DataReader reader = Platform.loadAsset(assetPath);
        // Asset layout: a sheet count, one short per sheet that is read and skipped, then each
        // sheet's own record in order.
        int count = reader.readShort();
        sheets = new SpriteSheet[count];
        for (int i = 0; i < count; i++) {
            reader.readShort();
        }
        for (int i = 0; i < count; i++) {
            SpriteSheet sheet = new SpriteSheet();
            sheet.load(reader);
            sheets[i] = sheet;
        }
        reader.release();
    }
    
    /**
     * Pages already marked loaded are skipped, so a second call loads nothing new. A sheet named
     * ui with pages 0 and 1 loads ui0.png and ui1.png.
     */
    public static void loadTextures() {
        for (int i = 0; i < sheets.length; i++) {
            SpriteSheet sheet = sheets[i];
            for (int j = 0; j < sheet.textures.length; j++) {
                if (!sheet.loaded[j]) {
                    sheet.textures[j] = Platform.loadAssetTexture(sheet.name + j + ".png");
                    sheet.loaded[j] = true;
                }
            }
        }
    }

    public final Sprite getTexture(int index) {
        // Maps a sprite index to its page through indices. The slot stays null until loadTextures
        // fills it.
        return textures[indices[index]];
    }
    
    @Override
    public final void load(DataReader reader) {
        // Record layout: the name, a pair count followed by that many pairs of bounds shorts, then
        // a sprite count and, for each sprite, a skipped string, its page index and four uv
        // shorts.
        int max = 0;
        name = reader.readString();
        bounds = new short[reader.readShort() * 2];
        reader.readShorts(bounds, 0, bounds.length);
        int count = reader.readShort();
        indices = new short[count * 1];
        uvs = new short[count * 4];
        for (int i = 0; i < count; i++) {
            reader.readString();
            int index = reader.readShort();
            reader.readShorts(uvs, i * 4, 4);
            indices[i] = (short) index;
            max = Math.max(max, index);
        }
        // The page count is one past the highest page index seen, so indices 0 and 3 give four
        // pages even though no sprite names 1 or 2.
        textures = new Sprite[max + 1];
        loaded = new boolean[textures.length];
    }

    public final short[] getBounds() {
        return bounds;
    }

    public final Sprite getCachedTexture(int i)
    {
        // The cache is allocated on first use, with one slot per sprite.
        if(textureCache == null) {
            textureCache = new Sprite[indices.length];
        }
        Sprite sprite = textureCache[i];
        // Derives from the page sprite, so that page must already have been loaded by
        // loadTextures.
        if(sprite == null) {
            Sprite texture = getTexture(i);
            int offset = i * 4;
            textureCache[i] = sprite = texture.derive(uvs[offset + 0], uvs[offset + 1],
                    uvs[offset + 2], uvs[offset + 3]);
        }
        return sprite;
    }

    public final short[] getIndices() {
        return indices;
    }

    public final short[] getUvs() {
        return uvs;
    }
}
