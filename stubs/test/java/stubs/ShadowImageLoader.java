// Host stand-in for the native image decoder (library "mojo"); see the class comment.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import mojo.ImageLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host stand-in for the native image decoder (library "mojo"), decoding with javax.imageio. It
 * gives RGBA rows of min(w+1, next power of two) pixels, min(h+1, ...) of them, the last column and
 * row repeated, as Platform uploads them.
 */
@Implements(ImageLoader.class)
public class ShadowImageLoader {
    @RealObject private ImageLoader loader;

    @Implementation
    protected static void nativeInit() {
    }

    @Implementation
    protected int decodeFile(String path, int offset, int length, boolean dither) throws Exception {
        final byte[] bytes = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            file.readFully(bytes);
        }
        return decodeBuffer(bytes, 0, length, dither);
    }

    @Implementation
    protected int decodeBuffer(byte[] buffer, int offset, int length, boolean dither) throws Exception {
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(buffer, offset, length));
        if (image == null) {
            return 1;
        }
        final int w = image.getWidth();
        final int h = image.getHeight();
        final int rowWidth = Math.min(w + 1, Integer.highestOneBit(w * 2 - 1));
        final int rows = Math.min(h + 1, Integer.highestOneBit(h * 2 - 1));
        final ByteBuffer data = ByteBuffer.allocateDirect(rowWidth * rows * 4);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < rowWidth; x++) {
                final int argb = image.getRGB(Math.min(x, w - 1), Math.min(y, h - 1));
                data.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        data.rewind();
        loader.width = w;
        loader.height = h;
        loader.format = 4;
        loader.data = data;
        return 0;
    }

    @Implementation
    protected void releaseData(ByteBuffer data) {
    }
}
