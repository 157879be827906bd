// The readable source of every file in src/main/assets: game data and placeholder art and sound.
// Run from the repository root: java -Dfile.encoding=UTF-8 src/main/assets-src/MakeAssets.java
// Data files are big-endian as mojo.DataReader reads them (strings as DataOutputStream.writeUTF, a
// string list as a short count and its strings). Art is one solid shape per image, with a word on
// buttons; pages are power-of-two PNGs. Sounds and music are short plain tones (WAV).
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes every asset file the game loads, in one run of main: it draws solid-shape art into three
 * packed sheet pages and a few loose PNGs, makes sine-tone WAVs, and writes the binary data files
 * through the Data stream. main builds the sheets first. The "atlases", "sprites" and "fonts"
 * files then come from the slice indices the sheets hand back. The object registry comes next, and
 * its bodies refer to model, sound and texture positions made earlier. Every English text passes
 * through t while the registry is built, so the three "nls" files are written last, once that
 * shared list is complete.
 */
public class MakeAssets {
    /**
     * Every written path is relative to this folder, which is why the script has to run from the
     * repository root.
     */
    static final String OUT = "src/main/assets/";
    /**
     * Shape kinds for draw; any value other than RECT or OVAL is drawn as a rounded rectangle.
     */
    static final int RECT = 0, OVAL = 1, ROUND = 2;

    /** A data file or registry object body. */
    static class Data extends DataOutputStream {
        /**
         * Everything written goes to an in-memory buffer; bytes() copies it out, and nothing
         * reaches disk until save.
         */
        Data() { super(new ByteArrayOutputStream()); }
        /**
         * writeShort keeps only the low 16 bits, so a value such as 0xFFFF80 would be cut; colours
         * therefore go through i instead.
         */
        Data s(int... v) throws IOException { for (int x : v) writeShort(x); return this; }
        /**
         * Only the low eight bits of each value are written, so 300 would come out as 44.
         */
        Data b(int... v) throws IOException { for (int x : v) writeByte(x); return this; }
        Data i(int v) throws IOException { writeInt(v); return this; }
        Data str(String... v) throws IOException { for (String x : v) writeUTF(x); return this; }
        /**
         * The count is the array length, so list() with no arguments writes a lone 0, which is how
         * empty registry entries are stored.
         */
        Data list(String... v) throws IOException { writeShort(v.length); return str(v); }
        /**
         * Appends the other stream's bytes as they are at this moment; later writes to d are not
         * carried over.
         */
        Data add(Data d) throws IOException { write(d.bytes()); return this; }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
        void save(String name) throws IOException { save(name, bytes()); }
        static void save(String name, byte[] b) throws IOException {
            File f = new File(OUT + name);
            // Creates missing folders such as "sfx" or "tracks" before the file is opened.
            f.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(f)) { o.write(b); }
        }
    }

    /** A sheet of the "atlases" file: one page, packed in rows; each slice is {u, v, w, h}. */
    static class Sheet {
        final String name;
        final BufferedImage page;
        final List<int[]> slices = new ArrayList<>();
        /**
         * Packing cursor: x and y are where the next slice goes, rowH is the tallest slice in the
         * current row.
         */
        int x, y, rowH;

        Sheet(String name, int w, int h) {
            this.name = name;
            page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        }

        int add(int w, int h) {
            // A slice that would cross the right edge starts a new row under the tallest slice so
            // far, with the same 2-pixel gap used between slices in a row; after a 400-wide and a
            // 64-wide slice, x is 468.
            if (x + w > page.getWidth()) { x = 0; y += rowH + 2; rowH = 0; }
            // Only the bottom edge is checked; a full page stops the whole run with this message.
            if (y + h > page.getHeight()) throw new IllegalStateException(name + " page is full");
            slices.add(new int[] {x, y, w, h});
            x += w + 2;
            rowH = Math.max(rowH, h);
            // The returned index is the slice's position in this sheet, which is what image ids,
            // sprite quads and glyph records refer to.
            return slices.size() - 1;
        }

        Graphics2D graphics() {
            Graphics2D g = page.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            return g;
        }

        /** One solid shape, with an optional word in black or white, whichever reads on it. */
        int shape(int w, int h, int rgb, int kind, String word) {
            // Reserves the space first, then draws into exactly that rectangle; each shape gets
            // its own graphics object, disposed right after.
            int i = add(w, h);
            int[] s = slices.get(i);
            Graphics2D g = graphics();
            draw(g, s[0], s[1], w, h, rgb, kind, word);
            g.dispose();
            return i;
        }

        void write(Data atlases) throws IOException {
            // Writes the sheet name, then shorts 1, page width, page height and slice count; each
            // slice follows as an empty string, a short 0 and its u, v, w, h. The page goes to the
            // name plus "0.png", so the "image" sheet becomes image0.png.
            atlases.str(name).s(1, page.getWidth(), page.getHeight(), slices.size());
            for (int[] s : slices) atlases.str("").s(0).s(s);
            ImageIO.write(page, "png", new File(OUT + name + "0.png"));
        }
    }

    /**
     * Fills the shape, then centres an optional word on it in whichever of black or white
     * contrasts more.
     */
    static void draw(Graphics2D g, int x, int y, int w, int h, int rgb, int kind, String word) {
        Color c = new Color(rgb);
        g.setColor(c);
        if (kind == RECT) g.fillRect(x, y, w, h);
        else if (kind == OVAL) g.fillOval(x, y, w, h);
        else g.fillRoundRect(x, y, w, h, h / 2, h / 2);
        if (word == null) return;
        // A weighted brightness out of 255000 compared with about its midpoint: for the SHARE
        // colour 0x3B5998 the sum is 59*299 + 89*587 + 152*114 = 87212, so its word is white.
        boolean light = c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 128000;
        g.setColor(light ? Color.BLACK : Color.WHITE);
        int size = h / 2;
        FontMetrics fm;
        // Starts at half the shape's height and shrinks by one point until the word fits with 4
        // pixels to spare on each side; a 56-high button tries size 28 first.
        do {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
            fm = g.getFontMetrics();
        } while (fm.stringWidth(word) > w - 8);
        // Horizontal centring uses the final width; vertically, the baseline is placed so the span
        // from ascent to descent sits in the middle of the shape.
        g.drawString(word, x + (w - fm.stringWidth(word)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
    }

    /**
     * One shape written as its own PNG at the given path, instead of into a sheet page.
     */
    static void png(String name, int w, int h, int rgb, int kind, String word) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        draw(g, 0, 0, w, h, rgb, kind, word);
        g.dispose();
        new File(OUT + name).getParentFile().mkdirs();
        ImageIO.write(img, "png", new File(OUT + name));
    }

    /** A plain sine tone: 8 kHz, 8-bit mono WAV, with a short fade at both ends. */
    static void wav(String name, double hz, double seconds, double volume) throws IOException {
        // Sample count at 8000 samples a second: the 0.05-second click has 400 samples.
        int n = (int) (8000 * seconds);
        Data d = new Data();
        // WAV headers are little-endian while DataOutputStream writes big-endian, hence every
        // reverseBytes; the RIFF size 36 + n counts the rest of the header plus the n data bytes.
        d.writeBytes("RIFF");
        d.writeInt(Integer.reverseBytes(36 + n));
        d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), one channel, 8000 samples and 8000 bytes a second, one byte per frame, 8
        // bits per sample.
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(8000));
        d.writeInt(Integer.reverseBytes(8000));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 8));
        d.writeBytes("data");
        d.writeInt(Integer.reverseBytes(n));
        for (int i = 0; i < n; i++) {
            // The fade ramps over 200 samples (25 ms) at each end; in the 400-sample click the two
            // ramps meet, so only sample 200 reaches full volume.
            double fade = Math.min(1, Math.min(i, n - i) / 200.0);
            // 8-bit WAV samples are unsigned around 128; at volume 0.8 the peak is 128 + 101 =
            // 229.
            d.writeByte(128 + (int) (127 * volume * fade * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        d.save(name);
    }

    // Localised texts: "nls" holds the English keys, "nls_de" the German texts in the same order.
    // "nls_ja" translates the menus only (an empty entry keeps the English text); it makes the
    // Japanese main menu, whose close icon takes CONTINUE's place, show on a Japanese device.
    static final List<String> english = new ArrayList<>(), german = new ArrayList<>();
    /**
     * Map.of takes at most ten pairs; this one has nine, so one more menu text is the last that
     * fits before it has to become Map.ofEntries.
     */
    static final Map<String, String> japanese = Map.of("CONTINUE", "つづける", "NEW GAME", "ニューゲーム",
            "OPTIONS", "オプション", "STATS", "記録", "QUIT", "終了", "Music", "音楽", "Sounds", "効果音",
            "Tilting", "傾き操作", "Send score", "スコア送信");

    /**
     * Adds one pair to the parallel lists and hands back the English text, which is what goes into
     * the data files and serves as the key.
     */
    static String t(String en, String de) {
        english.add(en);
        german.add(de);
        return en;
    }

    static String[] t(String... pairs) {
        // Takes alternating English and German texts, and an odd last string is dropped by the
        // halving; the English ones come back in order so they can go straight into list or str.
        String[] en = new String[pairs.length / 2];
        for (int i = 0; i < en.length; i++) en[i] = t(pairs[i * 2], pairs[i * 2 + 1]);
        return en;
    }

    // The object registry ("objects"): ids are positions; unused ids are empty string lists.
    static final int[] kinds = new int[165];
    /**
     * Both arrays are indexed by object id, so ids run from 0 to 164; kinds holds each object's
     * type code, objects its body.
     */
    static final Data[] objects = new Data[165];

    static Data obj(int id, int kind) {
        // Calling obj twice for one id replaces the earlier body.
        kinds[id] = kind;
        return objects[id] = new Data();
    }

    // The sprite models ("sprites"): one quad per frame, centred on the origin.
    static final Data[] sprites = new Data[25];

    static void sprite(Sheet sheet, int id, int... slices) throws IOException {
        // The record matches SpriteModel.load: name, point count 0, quad count, then per quad x,
        // y, slice and three zeros; then hit count 0 and the frame count, and one frame per quad
        // naming that quad's index with zero offsets.
        Data d = sprites[id] = new Data();
        d.str("model" + id).s(0, slices.length);
        for (int slice : slices) {
            int[] s = sheet.slices.get(slice);
            // Offsetting by half the slice size centres the quad: the 192 by 112 ship body spans
            // -96..96 and -56..56.
            d.s(-s[2] / 2, -s[3] / 2, slice, 0, 0, 0);
        }
        d.s(0, slices.length);
        for (int k = 0; k < slices.length; k++) d.str("frame" + k).s(k, 0, 0);
    }

    public static void main(String[] args) throws IOException {
        // Sheet "image": Assets.getImage(id), slice = id.
        Sheet image = new Sheet("image", 1024, 1024);
        // The order of these calls is the id order, so inserting a shape would shift every later
        // id.
        image.shape(400, 276, 0xFFF4C0, OVAL, null);       // 0 level panel bubble (its text is black)
        image.shape(64, 64, 0x808080, ROUND, "ICON");       // 1
        image.shape(120, 56, 0x3B5998, ROUND, "SHARE");     // 2 share
        image.shape(120, 56, 0x606060, ROUND, "BACK");      // 3 back / close / no
        // Unused ids still take a small slice so later ids keep their positions.
        image.shape(32, 32, 0x404040, RECT, null);          // 4 (unused)
        image.shape(32, 32, 0x404040, RECT, null);          // 5 (unused)
        image.shape(120, 56, 0x606060, ROUND, "BACK");      // 6 choice back
        image.shape(32, 32, 0x404040, RECT, null);          // 7 (unused)
        image.shape(120, 56, 0x2E8B57, ROUND, "OK");        // 8 confirm
        image.shape(120, 56, 0x606060, ROUND, "BACK");      // 9 carousel back
        image.shape(32, 32, 0x404040, RECT, null);          // 10 (unused)
        image.shape(120, 56, 0x1E70D0, ROUND, "OPEN");      // 11 carousel open
        image.shape(72, 48, 0x1E70D0, ROUND, "LINK");       // 12 link
        image.shape(32, 32, 0x404040, RECT, null);          // 13 (unused)
        image.shape(32, 32, 0x404040, RECT, null);          // 14 (unused)
        image.shape(96, 48, 0x8B1A1A, ROUND, "OFF");        // 15 toggle off
        image.shape(96, 48, 0x228B22, ROUND, "ON");         // 16 toggle on
        image.shape(256, 256, 0x102040, RECT, null);        // 17 menu background
        image.shape(128, 128, 0x4060A0, OVAL, null);        // 18 centre glow, particle
        image.shape(64, 64, 0x6080C0, OVAL, null);          // 19 particle
        image.shape(64, 64, 0x90B0E0, OVAL, null);          // 20 particle
        image.shape(320, 24, 0x505050, ROUND, null);        // 21 slider track
        image.shape(320, 24, 0xFFA500, ROUND, null);        // 22 slider fill

        // Sheet "sprite" and the models of "sprites".
        Sheet sp = new Sheet("sprite", 1024, 512);
        sprite(sp, 0, sp.shape(16, 16, 0xFFFF80, OVAL, null));          // spark
        sprite(sp, 1, sp.shape(64, 64, 0xFF8000, OVAL, null));          // burst
        sprite(sp, 2, sp.shape(12, 12, 0x80FF80, OVAL, null));          // trail
        sprite(sp, 3, sp.shape(40, 40, 0x4080FF, OVAL, null));          // missile idle
        sprite(sp, 4, sp.shape(24, 24, 0x80FFFF, OVAL, null));          // missile flight
        sprite(sp, 5, sp.shape(40, 40, 0xFFFFFF, OVAL, null));          // missile charged
        sprite(sp, 6, sp.shape(80, 80, 0x8B5A2B, OVAL, null));          // big rock
        sprite(sp, 7, sp.shape(56, 56, 0xA0522D, OVAL, null));          // medium rock
        sprite(sp, 8, sp.shape(32, 32, 0xD2B48C, OVAL, null));          // small rock
        sprite(sp, 9, sp.shape(56, 56, 0xDC143C, OVAL, null));          // homing rock
        sprite(sp, 10, sp.shape(40, 40, 0x32CD32, ROUND, null));        // repair bonus
        sprite(sp, 11, sp.shape(48, 48, 0xFFD700, OVAL, null));         // gold rock
        sprite(sp, 12, sp.shape(64, 64, 0x8A2BE2, RECT, null));         // immune rock
        sprite(sp, 13, sp.shape(40, 40, 0xFF00FF, ROUND, null));        // chain-bomb bonus
        sprite(sp, 14, sp.shape(128, 128, 0xFFFFE0, OVAL, null));       // victory prize
        // One 8 by 8 slice serves as the single quad of every id that has no art, so every entry
        // of sprites is filled; models.add below would fail on a null entry.
        int spare = sp.shape(8, 8, 0x808080, RECT, null);
        for (int id : new int[] {15, 16, 20, 22, 23}) sprite(sp, id, spare);
        // 17 face, one colour per animState 0..6: calm, hurt, happy, wrecked, blink, fly-out a/b.
        int[] face = {0xFFD000, 0xFF4040, 0x40FF40, 0x808080, 0xFFF080, 0x40C0FF, 0x80E0FF};
        // Each colour is replaced by the slice index it was drawn into, so face becomes the slice
        // list for the seven frames of model 17.
        for (int k = 0; k < face.length; k++) face[k] = sp.shape(96, 96, face[k], OVAL, null);
        sprite(sp, 17, face);
        // 18, 19, 21 crash-dialog characters.
        sprite(sp, 18, sp.shape(128, 128, 0xFFA0A0, OVAL, null));
        sprite(sp, 19, sp.shape(128, 128, 0xA0FFA0, OVAL, null));
        sprite(sp, 21, sp.shape(128, 128, 0xA0A0FF, OVAL, null));
        // 24 ship body, damage stages 0..5 from blue to red.
        int[] body = {0x3060C0, 0x5060B0, 0x7060A0, 0x906080, 0xB04060, 0xE02020};
        for (int k = 0; k < body.length; k++) body[k] = sp.shape(192, 112, body[k], ROUND, null);
        sprite(sp, 24, body);

        // Sheet "font": the glyphs of bitmap font 0, white, drawn with the machine's sans-serif font.
        Sheet fontSheet = new Sheet("font", 512, 256);
        // extra both joins the glyph set and is written into the font record below, so the two
        // stay in step through this one string.
        String extra = "+-%/.,!?:'()";
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" + extra;
        Graphics2D g = fontSheet.graphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.setColor(Color.WHITE);
        FontMetrics fm = g.getFontMetrics();
        // Every glyph slice has this height; drawing at s[1] + ascent puts the baseline so
        // ascenders and descenders fill the slice exactly.
        int glyphHeight = fm.getAscent() + fm.getDescent();
        Data glyphs = new Data();
        for (char c : chars.toCharArray()) {
            // charWidth is the advance width, so each slice spans one character's advance.
            int slice = fontSheet.add(fm.charWidth(c), glyphHeight);
            int[] s = fontSheet.slices.get(slice);
            g.drawString(String.valueOf(c), s[0], s[1] + fm.getAscent());
            // One glyph record per character, in the order of chars: a 0 and the glyph's slice
            // index.
            glyphs.s(0, slice);
        }
        g.dispose();

        // The sheet count 3 and three 0 shorts; the sheets follow in this order, and SpriteModel
        // finds "sprite" by its name.
        Data atlases = new Data().s(3, 0, 0, 0);
        image.write(atlases);
        sp.write(atlases);
        fontSheet.write(atlases);
        atlases.save("atlases");

        // A count, one 0 short per model that SpriteModel.load reads and skips, then the 25 model
        // records in id order.
        Data models = new Data().s(sprites.length);
        for (Data ignored : sprites) models.s(0);
        for (Data m : sprites) models.add(m);
        models.save("sprites");

        // "fonts": 0 bitmap font (code 4); 1..9 Paint fonts (code 5): size, style (1 bold), family (1 sans), 0.
        int[][] paint = {{44, 1}, {30, 1}, {30, 1}, {26, 0}, {32, 0}, {26, 0}, {28, 0}, {30, 0}, {30, 1}};
        // The font count 10, then one code per font: 4 for the bitmap font and 5 for each of the
        // nine paint fonts.
        Data fonts = new Data().s(1 + paint.length, 4);
        for (int[] ignored : paint) fonts.s(5);
        // The glyph count written is chars.length(), 74, matching the 74 glyph records appended
        // after it.
        fonts.str("hud").b(1, 0, 1, 1).str(extra).s(glyphHeight).b(0, 2, 1, 8, 0, 0, 1).s(chars.length()).add(glyphs);
        // Each entry is four bytes; the size goes through b, so it has to fit in one byte.
        for (int[] p : paint) fonts.b(p[0], p[1], 1, 0);
        fonts.save("fonts");

        // Lists: sounds (Effect ids index it), music (tracks 0 menu, 1 play, 2 calm), textures (carousel).
        String[] sounds = {"click", "ouch", "impact", "spark", "happy", "pop", "alert", "launch"};
        double[][] tones = {{1000, .05}, {220, .2}, {110, .2}, {2000, .03}, {660, .15}, {440, .08}, {880, .12}, {330, .1}};
        // Each name is replaced by its path as the file is written, so the saved list holds paths
        // like "sfx/click.wav"; each tones entry is a frequency and a length in seconds.
        for (int i = 0; i < sounds.length; i++) wav(sounds[i] = "sfx/" + sounds[i] + ".wav", tones[i][0], tones[i][1], .8);
        new Data().list(sounds).save("sounds");
        // The music tracks are one-second tones at the lower volume 0.3.
        String[] music = {"tracks/menu.wav", "tracks/play.wav", "tracks/calm.wav"};
        wav(music[0], 262, 1, .3);
        wav(music[1], 330, 1, .3);
        wav(music[2], 196, 1, .3);
        new Data().list(music).save("music");
        // Texture ids in the more-games object index this list.
        String[] textures = {"carousel/game0.png", "carousel/game1.png", "carousel/game2.png"};
        png(textures[0], 256, 256, 0xC04040, ROUND, "GAME 1");
        png(textures[1], 256, 256, 0x40A040, ROUND, "GAME 2");
        png(textures[2], 256, 256, 0x4060C0, ROUND, "GAME 3");
        new Data().list(textures).save("textures");
        png("ui/close.png", 96, 48, 0xB02020, ROUND, "CLOSE");

        // Object registry. Particles (16): scale %, RGB, model, Effect id.
        obj(0, 16).s(100).i(0xFFFF80).s(0, 34);
        obj(1, 16).s(100).i(0xFF8000).s(1, 40);
        obj(2, 16).s(60).i(0xFFFFFF).s(1, 40);
        obj(3, 16).s(300).i(0xFF4000).s(1, 33);
        obj(157, 16).s(100).i(0x80FF80).s(2, 34);
        // Rocks and bonuses (18): kind 0..6, model, speed %, half radius, burst particle, drop %, pieces.
        obj(4, 18).b(0).s(6, 100, 20, 1).b(20).s(2, 5, 5);      // big rock, splits into two medium
        obj(5, 18).b(0).s(7, 100, 14, 1).b(20).s(2, 6, 6);      // medium rock, splits into two small
        obj(6, 18).b(1).s(8, 120, 8, 2).b(10).s(0);             // small rock
        obj(7, 18).b(2).s(9, 100, 14, 1).b(30).s(0);            // homing rock
        obj(8, 18).b(3).s(10, 100, 10, 2).b(0).s(0);            // repair bonus
        obj(9, 18).b(4).s(11, 100, 12, 1).b(50).s(0);           // gold rock
        obj(10, 18).b(5).s(12, 80, 16, 1).b(0).s(0);            // immune rock
        obj(12, 18).b(6).s(13, 100, 10, 1).b(0).s(0);           // chain-bomb bonus
        obj(13, 18).b(3).s(14, 200, 32, 3).b(0).s(0);           // victory prize
        // A count of 2 followed by pairs, which the comment's numbers read as (3, object 8) and
        // (1, object 12).
        obj(94, 12).s(2, 3, 8, 1, 12);                          // bonus drops: repair 3, chain bomb 1
        // Missile (15): half radius, idle model, flight model, launch Effect, charged model, impact Effect.
        obj(11, 15).s(20, 3, 4, 44, 5, 45);
        // Waves (17): hit count; pieces (object, x, y, vx %, vy %, extra frames off screen).
        obj(14, 17).s(6, 3, 4, 250, -60, 10, 150, 0, 4, 500, -60, 0, 150, 60, 4, 750, -60, -10, 150, 120);
        obj(15, 17).s(8, 4, 5, 200, -40, 20, 150, 0, 7, 600, -40, 0, 120, 40, 5, 800, -40, -20, 150, 80, 10, 400, -60, 0, 100, 120);
        obj(16, 17).s(8, 4, 9, 300, -40, 0, 150, 0, 4, 700, -60, 0, 150, 30, 6, 150, -40, 20, 200, 60, 9, 850, -40, -20, 150, 90);
        obj(17, 17).s(12, 5, 4, 200, -60, 10, 150, 0, 7, 500, -40, 0, 120, 30, 4, 800, -60, -10, 150, 60, 9, 500, -40, 0, 150, 90,
                10, 300, -60, 10, 100, 120);
        // Level list (20): mode 0 (main); per level: delay, intro lines, final flag, wave.
        Data level = obj(19, 20).b(0).s(4);
        // Each level's last short is a wave object id, 14 to 17; the intro texts go through t, so
        // the registry stores English text that is also an nls key.
        level.s(60).list(t("Welcome aboard!|Flick the ship to move it.", "Willkommen an Bord!|Schnipp das Schiff an, um es zu bewegen.",
                "Touch anywhere else to fire.|Hold longer for a bigger blast.", "Tippe woanders hin, um zu feuern.|Halte länger für eine größere Explosion."))
                .b(0).s(14);
        level.s(60).list(t("Red rocks chase you.|Hit them twice!", "Rote Felsen jagen dich.|Triff sie zweimal!")).b(1).s(15);
        level.s(60).list(t("Gold rocks score more.|Purple ones never break.", "Goldene Felsen bringen mehr.|Lila Felsen zerbrechen nie.")).b(0).s(16);
        level.s(60).list(t("The last wave!", "Die letzte Welle!")).b(1).s(17);
        // Fonts by key (6): one table for every locale; pairs of (font index, key).
        obj(18, 6).s(1).list().s(12, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 0, 9, 8, 10, 9, 11, 0, 12, 0, 13);
        // Sound effects (13): index into "sounds".
        int[] effects = {0, 1, 1, 1, 2, 3, 0, 4, 4, 4, 0, 5, 6, 6, 6, 7, 2}; // ids 29..45
        for (int i = 0; i < effects.length; i++) obj(29 + i, 13).s(effects[i]);
        // String lists (21), looked up and translated when loaded.
        obj(158, 21).list(t("Start a new game?|Your progress will be lost.", "Neues Spiel starten?|Dein Fortschritt geht verloren."));
        obj(161, 21).list(t("You did it!|Every rock is gone.", "Geschafft!|Alle Felsen sind weg.", "Thanks for playing!", "Danke fürs Spielen!"));
        obj(162, 21).list(t("Ouch!", "Autsch!", "That hurt!", "Das tat weh!", "Oh no!", "Oh nein!"));
        obj(163, 21).list(t("Back to the checkpoint.", "Zurück zum Kontrollpunkt.", "Let's try again.", "Versuchen wir es noch mal."));
        obj(164, 21).list(t("Well done!", "Gut gemacht!", "Stage cleared!", "Abschnitt geschafft!"));
        obj(23, 21).list(t("I just started playing Buka ($1%).", "Ich habe gerade mit Buka angefangen ($1%).",
                "I am on my way through Buka ($1%)!", "Ich bin mitten in Buka ($1%)!", "I finished Buka ($1%)!", "Ich habe Buka geschafft ($1%)!"));
        obj(25, 21).list(t("Can you beat my score?", "Schaffst du mehr Punkte als ich?"));
        // Share templates (9): message, link, name, caption, description, picture; action count, name, link.
        String site = "https://game-server.example/buka";
        // obj 22 writes an action count of 0, so no (name, link) strings follow it, while the
        // others write one action.
        obj(20, 9).str("", site, "Buka", "${actor} beat your score in Buka!", "Can you win it back?", site + "/icon.png").s(1).str("Play Buka", site);
        obj(21, 9).str("", site, "Buka", "${actor} is coming for your score in Buka!", "Keep ahead!", site + "/icon.png").s(1).str("Play Buka", site);
        obj(22, 9).str("", site, "Buka", "${actor} invites you to play Buka.", "Flick the ship, blast the rocks.", site + "/icon.png").s(0);
        obj(24, 9).str("", site, "Buka", "", "", site + "/icon.png").s(1).str("Play Buka", site);
        // About (7): text lines; (label, link) rows.
        obj(26, 7).list(t("Buka: flick the ship, blast the rocks.", "Buka: Schnipp das Schiff, spreng die Felsen.",
                "Placeholder art and sounds.", "Platzhalter-Grafik und -Töne.")).s(2)
                .str(t("Website", "Webseite"), site, t("Privacy", "Datenschutz"), site + "/privacy");
        // Get the app (8): title and text lines; (label, link) rows.
        obj(27, 8).list(t("Get the app", "Hol dir die App", "The full game is in the store.", "Das ganze Spiel gibt es im Store.")).s(1)
                .str(t("Visit the website", "Zur Webseite"), site);
        // More games (10): start item; (link, title, texture id, label) per item.
        obj(28, 10).b(0).s(3).str("https://game-server.example/games/1", "Game 1").s(0).str(t("Stack the falling blocks.", "Staple die fallenden Blöcke."))
                .str("https://game-server.example/games/2", "Game 2").s(1).str(t("Race around the lake.", "Rase um den See."))
                .str("https://game-server.example/games/3", "Game 3").s(2).str(t("Find the hidden pairs.", "Finde die versteckten Paare."));
        Data registry = new Data().s(kinds.length);
        // Every id left unset becomes an empty string list; this has to run before kinds is
        // written, since obj also sets the kind.
        for (int i = 0; i < kinds.length; i++) if (objects[i] == null) obj(i, 21).s(0);
        // All 165 kind codes come first, then the bodies in id order; no body length is written
        // between them.
        registry.s(kinds);
        for (Data o : objects) registry.add(o);
        registry.save("objects");

        // Texts the code looks up (Platform.lookupString, NotifyingNode.localize).
        t("CONTINUE", "WEITER", "NEW GAME", "NEUES SPIEL", "OPTIONS", "OPTIONEN", "STATS", "STATISTIK", "QUIT", "BEENDEN",
                "Music", "Musik", "Sounds", "Töne", "Tilting", "Neigen", "Send score", "Punkte senden",
                "Share", "Teilen", "Friends", "Freunde", "Leaderboard", "Bestenliste", "Sign out", "Abmelden",
                "Connecting", "Verbinde", "Connecting...", "Verbinde...", "Connection Failed", "Verbindung fehlgeschlagen",
                "Sending Score...", "Sende Punkte...", "Retrieving Data...", "Lade Daten...", "Updating Profile...", "Aktualisiere Profil...",
                "Sending Post...", "Sende Beitrag...", "Online", "Online", "Offline", "Offline", "INVITE", "EINLADEN",
                "Profile", "Profil", "Edit Name", "Name ändern", "This username is not available", "Dieser Name ist nicht verfügbar",
                "Nope", "Nein danke", "Get App", "App holen", "SURVIVAL", "ÜBERLEBEN", "DAILY", "TÄGLICH", "WEEKLY", "WÖCHENTLICH",
                "ALL TIME", "ALLE ZEITEN", "Baddies", "Bösewichte", "Accuracy", "Treffsicherheit", "Crashes", "Zusammenstöße",
                "New Score", "Neuer Punktestand", "Game Progress", "Spielfortschritt", "Happiness", "Glück", "Total Score", "Gesamtpunkte",
                "CHECKPOINT", "KONTROLLPUNKT", "THE END", "ENDE", "Best score", "Bester Punktestand", "Progress", "Fortschritt",
                "Time played", "Spielzeit", "Facebook", "Facebook", "News", "Neuigkeiten", "About", "Über",
                "More games", "Mehr Spiele");
        // All three files are built from the same list at this point, so their entries line up by
        // position.
        new Data().list(english.toArray(new String[0])).save("nls");
        new Data().list(german.toArray(new String[0])).save("nls_de");
        // A key missing from japanese becomes an empty string at its position, which keeps the
        // order.
        new Data().list(english.stream().map(en -> japanese.getOrDefault(en, "")).toArray(String[]::new)).save("nls_ja");
    }
}
