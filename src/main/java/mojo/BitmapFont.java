/*
 * Lays out and measures text drawn from the sprite sheet named "font". load reads the font metrics
 * and a (dy, uv index) pair per glyph, then builds charTable, whose positions index those pairs.
 * charIndex maps a character to a glyph, or packs a base-letter glyph with an accent glyph for
 * accented letters. The width methods and fillBatch walk text with the same pen rules: glyph
 * width, charGap between glyphs, and spacing for spaces. fillBatch writes quads into a static
 * scratch array and hands them to a TextBatch, whose sprite createText must have set first.
 */
package mojo;

import net.brinevio.buka.game.QuadWriter;

public final class BitmapFont extends Font {

    /**
     * When set before load, forces smooth filtering on every font loaded afterwards.
     */
    public static boolean debug;

    /**
     * Characters read from the font data and appended after the digits; they count as plain
     * glyphs.
     */
    private String extraChars;
    private String charTable;
    private int glyphHeight;
    private int topOffset;
    private int bottomOffset;
    private boolean hasDigits, hasAccents, hasUpper, hasLower;
    /**
     * Two shorts per glyph: a vertical offset and an index into uvs. Up to plainCount the entries
     * follow charTable order; entries from plainCount on hold the accent marks that charIndex
     * refers to.
     */
    private short[] glyphData;
    /**
     * plainCount is the number of table characters with their own glyph; upperAccentEnd, set only
     * when hasAccents, is the table position where accented lowercase letters start.
     */
    private int plainCount, upperAccentEnd, charGap, accentY, accentX;
    private boolean smooth;
    private Sprite sprite;
    /**
     * Four shorts per sprite region: u, v, width and height, taken from the "font" sprite sheet.
     */
    private short[] uvs;

    /**
     * Returns -2 for a space or no-break space, -1 for a character the font lacks, the table
     * position for a plain glyph, or a packed pair for an accented letter. In an uppercase-only
     * font, lowercase and accented lowercase letters are first mapped to their capitals.
     */
    private int charIndex(char ch, boolean upperOnly) {
        int result;
        if (ch == ' ' || ch == '\u00A0') {
            result = -2;
        } else {
            if (upperOnly) {
                String lower = "abcdefghijklmnopqrstuvwxyz";
                String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                int index = lower.indexOf(ch);
                if (index != -1) {
                    ch = upper.charAt(index);
                } else {
                    // Accented lowercase letters and their capitals, paired by position.
                    lower = "\u00eb\u00e3\u00f5\u00e4\u00fc\u00f6\u0148\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u00ea\u00ee\u00f4\u0171\u011b\u0161\u010d\u0159\u0155\u017e\u00fd\u016f\u0148\u00f1\u010f\u0165\u013e\u013a\u017a\u015b\u0107\u0144\u017c\u00ef\u00e3\u00f5\u00fb";
                    upper = "\u00cb\u00c3\u00d5\u00c4\u00dc\u00d6\u0147\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u0170\u011a\u0160\u010c\u0158\u0154\u017d\u00dd\u016e\u0147\u00d1\u010e\u0164\u013d\u0139\u0179\u015a\u0106\u0143\u017b\u00cf\u00c3\u00d5\u00db";
                    index = lower.indexOf(ch);
                    if (index != -1) {
                        ch = upper.charAt(index);
                    }
                }
            }

            int baseIndex = charTable.indexOf(ch);
            if (baseIndex == -1) {
                result = -1;
            } else if (baseIndex < plainCount) {
                result = baseIndex;
            } else {
                // Accented letter: base letter index in the low half, accent glyph index in the high half
                int accentIndex;
                // Table positions from plainCount to upperAccentEnd hold accented capitals and
                // later ones accented lowercase letters; each offset also indexes the base-letter
                // string at the same position.
                if (baseIndex < upperAccentEnd) {
                    accentIndex = baseIndex - plainCount;
                    ch = "EAOAUONAEIOUAEIOUAEIOUESCRRZYUNNDTLLZSCNZIAOU".charAt(accentIndex);
                } else {
                    accentIndex = baseIndex - upperAccentEnd;
                    ch = "eaoauonae\u0131ouae\u0131ouae\u0131ouescrrzyunndtllzscnz\u0131aou".charAt(accentIndex);
                }
                // The digit at the same offset picks one of the accent glyphs stored after the
                // plain glyphs. Example: with plainCount 64 and an accented capital at table
                // position 64, accentIndex is 0, and a digit d there gives accent glyph 64 + d.
                int accent = "477444200000111116666522220203272210000084776".charAt(accentIndex) - '0';
                accent += plainCount;
                // If the base letter is absent from charTable, indexOf returns -1 and the OR
                // leaves -1, so the character is skipped as unknown.
                result = (accent << 16) | charTable.indexOf(ch);
            }
        }
        return result;
    }

    public BitmapFont() {
    }

    @Override
    public final int getHeight() {
        return topOffset + glyphHeight + bottomOffset;
    }

    @Override
    public final int getWidth(String text) {
        return getSubstringWidth(text, 0, text.length());
    }

    /**
     * Sums glyph widths, adding charGap before each glyph that follows another glyph and spacing
     * for each space, which also resets the gap; unknown characters add nothing. Example: glyphs 5
     * and 6 wide with charGap 1 give 12; with a space between them and spacing 4 the total is 15.
     */
    @Override
    public final int getSubstringWidth(String text, int offset, int length) {
        int result;
        if (length == 0) {
            result = 0;
        } else {
            int advanceOffset = spacing;
            int kernAmount = charGap;
            short[] localUvs = uvs;

            int width = 0;
            boolean upperOnly = hasUpper && !hasLower;
            int kern = 0;
            for (int i = 0; i < length; i++) {
                char ch = text.charAt(offset + i);
                int charIndex = charIndex(ch, upperOnly);
                if (charIndex != -1) {
                    if (charIndex == -2) {
                        width += advanceOffset;
                        kern = 0;
                    } else {
                        width += kern;
                        kern = kernAmount;
                        // The low 16 bits select the base letter, so an accented letter measures
                        // as its base glyph alone.
                        width += localUvs[glyphData[(charIndex & 0xFFFF) * 2 + 1] * 4 + 2];
                    }
                }
            }
            result = width;
        }
        return result;
    }

    /**
     * Same measurement as getSubstringWidth, over a char array.
     */
    @Override
    public final int getCharsWidth(char[] str, int offset, int length) {
        int result;
        if (length == 0) {
            result = 0;
        } else {
            int advanceOffset = spacing;
            int kernAmount = charGap;
            short[] localUvs = uvs;

            int width = 0;
            boolean upperOnly = hasUpper && !hasLower;
            int kern = 0;
            for (int i = 0; i < length; i++) {
                char ch = str[offset + i];
                int charIndex = charIndex(ch, upperOnly);
                if (charIndex != -1) {
                    if (charIndex == -2) {
                        width += advanceOffset;
                        kern = 0;
                    } else {
                        width += kern;
                        kern = kernAmount;
                        width += localUvs[glyphData[(charIndex & 0xFFFF) * 2 + 1] * 4 + 2];
                    }
                }
            }
            result = width;
        }
        return result;
    }

    @Override
    public final int getBufferWidth(CharBuilder buf) {
        return getCharsWidth(buf.buffer, 0, buf.length);
    }

    /**
     * Fields are read in a fixed order that must match the font data; the leading string is read
     * and discarded.
     */
    @Override
    public final void load(DataReader in) {

        in.readString();
        hasDigits = in.readBoolean();
        hasAccents = in.readBoolean();
        hasUpper = in.readBoolean();
        hasLower = in.readBoolean();
        extraChars = in.readString();
        glyphHeight = in.readShort();

        // Padding above and below the glyphs
        topOffset = in.readByte();
        bottomOffset = in.readByte();

        // Character gap and advance
        charGap = in.readByte();
        spacing = in.readByte();
        // The stored spacing is the space advance plus charGap, so each space adds both.
        spacing += charGap;

        accentX = in.readByte();
        accentY = in.readByte();

        smooth = in.readBoolean();

        // Load character positions and regions
        int glyphCount = in.readShort();
        glyphData = new short[glyphCount * 2];
        in.readShorts(glyphData, 0, glyphData.length);

        // Build the table
        CharBuilder buf = new CharBuilder();
        // Table order is capitals, lowercase, digits, extras, then accented capitals and accented
        // lowercase; glyphData entries for plain glyphs must follow the same order.
        if (hasUpper) {
            buf.appendObject("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        if (hasLower) {
            buf.appendObject("abcdefghijklmnopqrstuvwxyz");
        }
        if (hasDigits) {
            buf.appendObject("0123456789");
        }
        buf.appendObject(extraChars);
        // From this position on, glyphData holds accent marks rather than the accented letters
        // listed in the table.
        plainCount = buf.length;
        if (hasAccents) {
            if (hasUpper) {
                buf.appendObject("\u00cb\u00c3\u00d5\u00c4\u00dc\u00d6\u0147\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u0170\u011a\u0160\u010c\u0158\u0154\u017d\u00dd\u016e\u0147\u00d1\u010e\u0164\u013d\u0139\u0179\u015a\u0106\u0143\u017b\u00cf\u00c3\u00d5\u00db");
            }
            upperAccentEnd = buf.length;
            if (hasLower) {
                buf.appendObject("\u00EB\u00E3\u00F5\u00E4\u00FC\u00F6\u0148"
                        + "\u00E1\u00E9\u00ED\u00F3\u00FA\u00E0\u00E8\u00EC\u00F2"
                        + "\u00F9\u00E2\u00EA\u00EE\u00F4\u0171\u011B\u0161\u010D"
                        + "\u0159\u0155\u017E\u00FD\u016F\u0148\u00F1\u010F\u0165"
                        + "\u013E\u013A\u017A\u015B\u0107\u0144\u017C\u00EF"
                        + "\u00E3\u00F5\u00FB");
            }
        }
        charTable = buf.toString();
        // uvs comes from the sprite sheet named "font", not from the font data.
        SpriteSheet sheet = SpriteSheet.findByName("font");
        uvs = sheet.getUvs();
        smooth |= debug;
    }

    /**
     * Builds one quad per plain glyph and two per accented letter (base, then accent), 16 ints
     * each: four vertices of position then texture coordinates. Align flag 0x10 centers each line
     * around x 0; the result is shifted so the leftmost line starts at 0, then passed to setGlyphs
     * with its width and the bottom of the last line.
     */
    final void fillBatch(TextBatch batch, char[] text, int offset, int length, int align) {
        boolean upperOnly = hasUpper && !hasLower;
        final int end = offset + length;
        int penY = topOffset;
        final int lineAdvance = glyphHeight + bottomOffset;
        int advance = spacing;
        int kern = charGap;
        Sprite sheet = this.sprite;
        final short[] localUvs = this.uvs;
        int startX = 0;
        // 0x10: horizontally centered lines
        if ((align & 0x10) != 0) {
            int lineLength = findNewline(text, offset, end) - offset;
            startX = -getCharsWidth(text, offset, lineLength) / 2;
        }

        int finalWidth = startX;

        // Room for two quads per character when accents are enabled. Example: 10 characters with
        // accents need 20 quads, or 320 ints, and scratch grows to 512, a multiple of 256.
        int maxQuads = (length << (hasAccents ? 1 : 0));
        int scratchSize = maxQuads * 16;
        // scratch is static, so every font shares it and each fillBatch overwrites it; setGlyphs
        // uploads it before this method returns.
        if (scratch == null || scratch.length < scratchSize) {
            scratch = new int[(scratchSize + 255) & ~255];
        }
        int[] xy = scratch;
        int ptr = 0;
        int penX = startX;
        int lastKern = 0;
        int pos = 0;
        while (pos < length) {
            char ch = text[offset];
            // A newline sends the pen back to the left and down by glyphHeight plus bottomOffset;
            // centered text starts the next line at minus half that line's width.
            if (ch == '\n') {
                lastKern = 0;
                penX = 0;
                penY += lineAdvance;
                if ((align & 0x10) != 0) {
                    int lineLength = findNewline(text, offset + 1, end) - offset;
                    // Subtracting one more gives the length measured from the character after the
                    // newline.
                    lineLength--;
                    penX = -getCharsWidth(text, offset + 1, lineLength) / 2;
                }
                // startX tracks the leftmost line start, which the final shift uses.
                startX = Math.min(startX, penX);
            } else {
                int charIndex = charIndex(ch, upperOnly);
                if (charIndex != -1) {
                    if (charIndex == -2) {
                        penX += advance;
                        lastKern = 0;
                    } else {
                        // lastKern is the charGap owed to the previous glyph; it is zero at a line
                        // start or after a space.
                        penX += lastKern;
                        int charX = penX;
                        if (charIndex < plainCount) {
                            lastKern = kern;
                            short dy = glyphData[charIndex * 2 + 0];
                            short uvIndex = glyphData[charIndex * 2 + 1];
                            short u = localUvs[uvIndex * 4 + 0];
                            short v = localUvs[uvIndex * 4 + 1];
                            short w = localUvs[uvIndex * 4 + 2];
                            short h = localUvs[uvIndex * 4 + 3];
                            final int y = penY + dy;
                            QuadWriter.putQuadFixed(xy, ptr, 4, charX, y, charX + w, y + h);
                            QuadWriter.putSprite(xy, ptr + 2, 4, sheet, u, v, w, h);
                            penX = charX + w;
                            // finalWidth is the rightmost pen position reached on any line.
                            finalWidth = Math.max(finalWidth, penX);
                            ptr += 16;
                        } else {
                            lastKern = kern;
                            short dy = glyphData[(charIndex & 0xFFFF) * 2 + 0];
                            short uvIndex = glyphData[(charIndex & 0xFFFF) * 2 + 1];
                            short u = localUvs[uvIndex * 4 + 0];
                            short v = localUvs[uvIndex * 4 + 1];
                            short w = localUvs[uvIndex * 4 + 2];
                            short h = localUvs[uvIndex * 4 + 3];
                            int y = penY + dy;
                            QuadWriter.putQuadFixed(xy, ptr, 4, charX, y, charX + w, y + h);
                            QuadWriter.putSprite(xy, ptr + 2, 4, sheet, u, v, w, h);
                            ptr += 16;
                            int baseWidth = w;

                            // The high 16 bits give the accent's glyph entry; only its uv index is
                            // used, not its dy.
                            uvIndex = glyphData[(charIndex >> 16) * 2 + 1];
                            u = localUvs[uvIndex * 4 + 0];
                            v = localUvs[uvIndex * 4 + 1];
                            w = localUvs[uvIndex * 4 + 2];
                            h = localUvs[uvIndex * 4 + 3];

                            // The accent sits its own height plus one pixel above the top of the
                            // base glyph, moved by the font's accentY.
                            int accentY = this.accentY + y - h - 1;
                            int accentX = this.accentX + charX;
                            // Built in 16.16 fixed point: (baseWidth - w) << 15 is half the width
                            // difference, which centers the accent over its base. Example: a base
                            // 6 wide and an accent 2 wide give an offset of 2 pixels.
                            accentX = (accentX << 16) + ((baseWidth - w) << 15);
                            accentY <<= 16;
                            QuadWriter.putQuad(xy, ptr, 4, accentX, accentY, accentX + (w << 16), accentY + (h << 16));
                            QuadWriter.putSprite(xy, ptr + 2, 4, sheet, u, v, w, h);
                            // The pen advances by the base width only, so a wider accent does not
                            // widen the advance.
                            penX = charX + baseWidth;
                            finalWidth = Math.max(finalWidth, penX);
                            ptr += 16;
                        }
                    }
                }
            }
            pos++;
            offset++;
        }
        // Passed as the batch height: the bottom of the last line's glyphs, without that line's
        // bottomOffset.
        final int baselineY = penY + glyphHeight;

        int actualWidth = (finalWidth - startX);
        // Moves the x of every vertex (the first int of each 4-int vertex, in 16.16 units) right
        // by -startX, so the widest centered line begins at 0.
        if (startX != 0) {
            int step = 4;
            int delta = startX << 16;
            for (int i = 0, w = ptr / step; i < w; i++) {
                xy[i * step + 0] -= delta;
            }
        }

        batch.smooth = smooth;
        // ptr / 16 is the number of quads written.
        batch.setGlyphs(sprite, actualWidth, baselineY, xy, ptr / (4 * 4));
    }

    @Override
    public final TextAppender createText() {
        if (sprite == null) {
            SpriteSheet sheet = SpriteSheet.findByName("font");
            sprite = sheet.getTexture(glyphData[1]);
        }
        return new TextBatch(this);
    }
    private static int[] scratch;
}
