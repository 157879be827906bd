/*
 * A font that draws text with an Android Paint onto a Bitmap and uploads it as a GL texture for a
 * TextBlock. The Paint and the metrics derived from it are built lazily by ensurePaint. Every
 * measuring, rendering and text-creating method calls ensurePaint first. load only reads the raw
 * size, style and family bytes that ensurePaint later interprets.
 */
package mojo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import javax.microedition.khronos.opengles.GL10;

import net.brinevio.buka.game.LinkedPool;

public final class TextFont extends Font
{
    /**
     * size, style and family hold the raw bytes read by load.
     */
    private int size;
    private int style;
    private int family;
    private Paint paint;
    private int lineHeight;
    private int ascent;
    
    private void ensurePaint() {
        if (this.paint == null) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Text is drawn at 85% of the stored size, rounded: size 20 gives 17.
            final float textSize = this.size * 0.85f;
            int typefaceStyle = Typeface.NORMAL;
            Typeface typeface = Typeface.SANS_SERIF;
            // Family 0 selects monospace, 2 selects serif, and any other value keeps sans-serif.
            // Likewise style 1 is bold, 2 is italic, and any other value is normal.
            switch (this.family) {
                case 0: {
                    typeface = Typeface.MONOSPACE;
                    break;
                }
                case 2: {
                    typeface = Typeface.SERIF;
                    break;
                }
            }
            switch (this.style) {
                case 1: {
                    typefaceStyle = Typeface.BOLD;
                    break;
                }
                case 2: {
                    typefaceStyle = Typeface.ITALIC;
                    break;
                }
            }
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paint.setTypeface(Typeface.create(typeface, typefaceStyle));
            paint.setTextSize(Math.round(textSize));
            paint.setColor(Color.WHITE);
            paint.getFontMetrics();
            this.paint = paint;
            // Metrics are rounded up to whole pixels: lineHeight is the advance between lines and
            // ascent the distance from the top to the first baseline. spacing, inherited from
            // Font, gets the width of a space.
            this.lineHeight = (int)Math.ceil(this.paint.getFontSpacing());
            this.ascent = (int)Math.ceil(-this.paint.ascent());
            this.spacing = (int)Math.ceil(this.paint.measureText(" "));
        }
    }
    
    @Override
    public final int getHeight() {
        this.ensurePaint();
        return this.lineHeight;
    }
    
    @Override
    public final int getCharsWidth(final char[] array, final int offset, final int count) {
        this.ensurePaint();
        // Rounded up so that a line is never clipped by a fraction of a pixel.
        return (int)Math.ceil(this.paint.measureText(array, offset, count));
    }
    
    @Override
    public final void load(final DataReader dataReader) {
        // Each record is four bytes; the fourth is read and discarded so the reader stays aligned.
        this.size = dataReader.readByte();
        this.style = dataReader.readByte();
        this.family = dataReader.readByte();
        dataReader.readByte();
    }
    
    /**
     * The first pass measures the lines, which are split by findNewline, and the second pass draws
     * them. The first baseline sits at ascent, so the top of the text touches row 0.
     */
    final void renderText(final TextBlock textBlock, final char[] array, int offset, final int count, final int flags) {
        this.ensurePaint();
        final int end = offset + count;
        int maxWidth = 0;
        int lineCount = 0;
        int eolIndex;
        // Each line runs up to the index findNewline returns, and the next line starts one past
        // it.
        for (int i = offset; i < end; i = eolIndex + 1) {
            eolIndex = findNewline(array, i, end);
            final int charsWidth = this.getCharsWidth(array, i, eolIndex - i);
            ++lineCount;
            maxWidth = Math.max(maxWidth, charsWidth);
        }
        final int textHeight = lineCount * this.lineHeight;
        final int textureWidth = LinkedPool.nextPowerOfTwo(maxWidth);
        final int textureHeight = LinkedPool.nextPowerOfTwo(textHeight);
        // Each bitmap side is the text extent plus 2, capped at the texture side, then rounded up
        // to a multiple of four: a width of 100 with a texture of at least 102 gives 104.
        final Bitmap bitmap = Bitmap.createBitmap(Math.min(maxWidth + 2, textureWidth) + 3 & -4, Math.min(textHeight + 2, textureHeight) + 3 & -4, Bitmap.Config.ARGB_8888);
        int x = 0;
        int y = this.ascent;
        final Canvas canvas = new Canvas(bitmap);
        // Without flag 0x10, x stays 0, so every line is left-aligned.
        while (offset < end) {
            final int lineEnd = findNewline(array, offset, end);
            // Flag 0x10 centres each line horizontally.
            if ((flags & 0x10) != 0x0) {
                // A 60-pixel line in a block 100 wide starts at x = 20.
                x = (maxWidth - this.getCharsWidth(array, offset, lineEnd - offset)) / 2;
            }
            canvas.drawText(array, offset, lineEnd - offset, (float)x, (float)y, this.paint);
            y += this.lineHeight;
            offset = lineEnd + 1;
        }
        // The texture has power-of-two dimensions and the bitmap fills its top-left corner. The
        // block is given the text extent, not the texture size.
        final Texture texture = GlHolder.createTexture(textureWidth, textureHeight, 4);
        // Texture setters issue GL calls only when a value differs from the cached one, so these
        // calls change nothing while a texture still holds the cached defaults.
        texture.setWrapS(GL10.GL_CLAMP_TO_EDGE);
        texture.setWrapT(GL10.GL_CLAMP_TO_EDGE);
        texture.setMinFilter(GL10.GL_LINEAR);
        texture.setMagFilter(GL10.GL_LINEAR);
        texture.upload(bitmap);
        textBlock.setTexture(texture, maxWidth, textHeight);
    }
    
    @Override
    public final TextAppender createText() {
        // Builds the Paint first, so the metrics are ready before any text is set.
        this.ensurePaint();
        return new TextBlock(this);
    }
}
