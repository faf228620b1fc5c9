import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The image pack as loading leaves it, and the PNG rules loading rests on. */
public class LoadingTest {
    @Before
    public void load() throws Exception {
        Emulator.startToMenu();
    }

    static Object slot(int i) throws Exception {
        return ((Object[]) Emulator.get("MainCanvas", "images"))[i];
    }

    static Image image(int i) throws Exception {
        Object slot = slot(i);
        if (slot == null) {
            return null;
        }
        java.lang.reflect.Field value = slot.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return (Image) value.get(slot);
    }

    @Test
    public void loadingFillsThePackAndBuildsTheBalls() throws Exception {
        int[] filled = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 218, 220, 221, 222, 225, 295 };
        for (int i : filled) {
            assertNotNull("slot " + i, image(i));
        }
        // the stage pictures wait for their stage; the ball sources are released once the balls are built
        assertNull(image(301));
        assertNull(image(91));
        // 225 is cropped to 8 x 8, scaled by 150% and turned by 45 degrees
        assertEquals(16, image(225).getWidth());
        assertEquals(16, image(225).getHeight());
        // a mirrored entry shares its source's image
        assertSame(image(221), image(222));
        Image[] balls = (Image[]) Emulator.get("GlyphImageBuilder", "images");
        for (int i = 0; i < 45; i++) {
            assertNotNull("ball " + i, balls[i]);
        }
        // group 0 is the plain ball, group 1 its channel swap: same shape, other colour
        assertNotSame(Emulator.pixel(balls[0], 6, 6), Emulator.pixel(balls[9], 6, 6));
        assertEquals(0xf08010, Emulator.pixel(balls[0], 8, 8));
        assertEquals(0x80f010, Emulator.pixel(balls[9], 8, 8));
    }

    /** The first PNG of the pack: the 24 x 24 menu icon, index 2 border, index 1 upper left, index 0 the rest. */
    static byte[] icon() throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/0"));
        in.readLong();
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        in.close();
        return png;
    }

    static int[] decode(byte[] png) throws Exception {
        int[] size = new int[2];
        int[] pixels = (int[]) Emulator.call("PngImageDeriver", "decodeIndexedPixels", png, 0, png.length, size);
        assertEquals(24, size[0]);
        return pixels;
    }

    static int[] transform(int ops, int filter) throws Exception {
        byte[] png = icon();
        byte[] out = (byte[]) Emulator.call("PngImageDeriver", "transformImage", png, 0, png.length, ops, filter, -1);
        byte[] copy = new byte[png.length];
        System.arraycopy(out, 0, copy, 0, png.length);
        return decode(copy);
    }

    @Test
    public void decodesIndexedPixelsWithTheirAlpha() throws Exception {
        int[] pixels = decode(icon());
        assertEquals(0xffffffff, pixels[0]);
        assertEquals(0xff783008, pixels[5 * 24 + 5]);
        assertEquals(0xfff08010, pixels[20 * 24 + 20]);
    }

    @Test
    public void transformsFlipsAndPalettes() throws Exception {
        assertEquals(0xff783008, transform(1, -1)[5 * 24 + 18]);
        assertEquals(0xfff08010, transform(1, -1)[5 * 24 + 5]);
        assertEquals(0xff783008, transform(2, -1)[18 * 24 + 5]);
        assertEquals(0xff0f7fef, transform(4, -1)[20 * 24 + 20]);
        int grey = transform(8, -1)[20 * 24 + 20];
        assertEquals(grey & 0xff, grey >> 8 & 0xff);
        assertEquals(grey & 0xff, grey >> 16 & 0xff);
        assertEquals(0xff1080f0, transform(80, -1)[20 * 24 + 20]);
        assertEquals(0xff8010f0, transform(48, -1)[20 * 24 + 20]);
    }

    @Test
    public void aFilterReplacesColoursAndKeepsThePaletteCrcValid() throws Exception {
        byte[] png = icon();
        byte[] out = (byte[]) Emulator.call("PngImageDeriver", "transformImage", png, 0, png.length, 0, 0, -1);
        // PLTE follows the 25 bytes of signature and IHDR
        int length = (out[33] & 0xff) << 24 | (out[34] & 0xff) << 16 | (out[35] & 0xff) << 8 | out[36] & 0xff;
        assertEquals(220, out[41 + 3] & 0xff);
        CRC32 crc = new CRC32();
        crc.update(out, 37, length + 4);
        int stored = (out[41 + length] & 0xff) << 24 | (out[42 + length] & 0xff) << 16 | (out[43 + length] & 0xff) << 8 | out[44 + length] & 0xff;
        assertEquals((int) crc.getValue(), stored);
        byte[] copy = new byte[png.length];
        System.arraycopy(out, 0, copy, 0, png.length);
        assertEquals(0xffdc0000, decode(copy)[5 * 24 + 5]);
    }

    /** Feeds processFrames one group whose derived image crops the icon, into the empty slot 12. */
    static Image cropInto12(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        byte[] png = icon();
        d.writeLong(1);
        d.writeInt(png.length);
        d.write(png);
        d.writeShort(0);
        d.writeShort(1);
        d.writeLong(1);
        d.write(new byte[] { 1, 0, 0, 2, 0, 2 }); // one crop from (2, 2)
        d.writeShort(width);
        d.writeShort(height);
        d.writeShort(1);
        d.writeLong(1);
        d.write(new byte[] { 0, -1, -1, -1 });
        byte[] chunk = (byte[]) Emulator.get("ResourceStream", "chunkBuffer");
        System.arraycopy(bytes.toByteArray(), 0, chunk, 0, bytes.size());
        Emulator.set("ResourceStream", "position", 0);
        Emulator.set("ResourceStream", "chunkStart", 0);
        Emulator.set("ResourceStream", "chunkEnd", 32768);
        Emulator.set("PngImageDeriver", "frameIndex", 12);
        Emulator.set("PngImageDeriver", "frameData", new byte[8968]);
        Emulator.call("PngImageDeriver", "processFrames", 1L, false);
        Image cropped = image(12);
        ((Object[]) Emulator.get("MainCanvas", "images"))[12] = null;
        return cropped;
    }

    @Test
    public void cropsAndRefusesACropBiggerThanTheImage() throws Exception {
        Image cropped = cropInto12(8, 6);
        assertEquals(8, cropped.getWidth());
        assertEquals(6, cropped.getHeight());
        assertEquals(0x783008, Emulator.pixel(cropped, 0, 0));
        assertEquals(0xf08010, Emulator.pixel(cropped, 7, 5));
        try {
            Emulator.call("PngImageDeriver", "releaseBuffers");
            assertNull(cropInto12(30, 6));
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
}
