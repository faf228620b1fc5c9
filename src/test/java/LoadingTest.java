/*
 * Checks the image pack that MainCanvas holds after loading and the PNG handling of
 * PngImageDeriver. icon reads the first PNG from resource file 0, while decode and transform turn
 * it into ARGB pixels through decodeIndexedPixels and transformImage. png and chunk build small
 * PNGs by hand, with stored deflate data and real CRC-32 and Adler-32 checksums. deriveInto12
 * writes a one-group stream into ResourceStream's buffer so that loadImageGroups derives one image
 * into slot 12, then empties the slot again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The image pack as loading leaves it, and the PNG rules loading rests on. */
public class LoadingTest {
    @Before
    public void load() throws Exception {
        // Emulator.start returns early once the game runs, so every test here reads the same
        // loaded pack.
        Emulator.startToMenu();
    }

    static Object slot(int i) throws Exception {
        return ((Object[]) Emulator.get("MainCanvas", "images"))[i];
    }

    static Image image(int i) throws Exception {
        // A slot holds a wrapper object whose Image sits in its value field; an empty slot gives
        // null.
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
        // the corners the turn leaves are the transparent index
        int[] corner = new int[1];
        image(225).getRGB(corner, 0, 1, 0, 0, 1, 1);
        // The top byte of an ARGB pixel is alpha, and 0 is fully transparent.
        assertEquals(0, corner[0] >>> 24);
        // a mirrored entry shares its source's image
        assertSame(image(221), image(222));
        Image[] balls = (Image[]) Emulator.get("GlyphImageBuilder", "images");
        for (int i = 0; i < 45; i++) {
            assertNotNull("ball " + i, balls[i]);
        }
        // group 0 is the plain ball, group 1 its channel swap: same shape, other colour
        assertNotSame(Emulator.pixel(balls[0], 6, 6), Emulator.pixel(balls[9], 6, 6));
        assertEquals(0xf08010, Emulator.pixel(balls[0], 8, 8));
        // 0xf08010 and 0x80f010 differ only by swapped red and green bytes.
        assertEquals(0x80f010, Emulator.pixel(balls[9], 8, 8));
        // the ball turned by 45 degrees keeps the last column of its box, faint over the shadow
        assertTrue(Emulator.pixel(balls[2], 12, 6) != 0);
        int[] over = { 0xffffffff };
        // A layer with alpha 0x80 over opaque white lands about halfway in each channel: red (240
        // + 255) / 2 = 247.5 gives 0xf7, green (128 + 255) / 2 = 191.5 gives 0xbf, and blue (16 +
        // 255) / 2 = 135.5 gives 0x87.
        Emulator.call("GlyphImageBuilder", "compositeLayer", 0, 0, new int[] { 0x80f08010 }, 1, 0, 0, 1, 1, over, 1);
        assertEquals(0xfff7bf87, over[0]);
    }

    /** The first PNG of the pack: the 24 x 24 menu icon, index 2 border, index 1 upper left, index 0 the rest. */
    static byte[] icon() throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/0"));
        // The file starts with a long, then the PNG's length as an int, then its bytes.
        in.readLong();
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        in.close();
        return png;
    }

    static int[] decode(byte[] png) throws Exception {
        int[] size = new int[2];
        // size receives the width and height, and pixels come row by row, so (x, y) is at y × 24 +
        // x.
        int[] pixels = (int[]) Emulator.call("PngImageDeriver", "decodeIndexedPixels", png, 0, png.length, size);
        assertEquals(24, size[0]);
        return pixels;
    }

    static int[] transform(int ops, int filter) throws Exception {
        byte[] png = icon();
        byte[] out = (byte[]) Emulator.call("PngImageDeriver", "transformImage", png, 0, png.length, ops, filter, -1);
        byte[] copy = new byte[png.length];
        // Only the first png.length bytes of the returned array are decoded.
        System.arraycopy(out, 0, copy, 0, png.length);
        return decode(copy);
    }

    @Test
    public void decodesIndexedPixelsWithTheirAlpha() throws Exception {
        int[] pixels = decode(icon());
        // Index 2 is opaque white at (0, 0), index 1 is 0x783008 at (5, 5), and index 0 is
        // 0xf08010 at (20, 20).
        assertEquals(0xffffffff, pixels[0]);
        assertEquals(0xff783008, pixels[5 * 24 + 5]);
        assertEquals(0xfff08010, pixels[20 * 24 + 20]);
    }

    @Test
    public void transformsFlipsAndPalettes() throws Exception {
        // Op 1 mirrors left to right, moving (5, 5)'s colour to x = 23 - 5 = 18. Op 2 mirrors top
        // to bottom, moving it to y 18.
        assertEquals(0xff783008, transform(1, -1)[5 * 24 + 18]);
        assertEquals(0xfff08010, transform(1, -1)[5 * 24 + 5]);
        assertEquals(0xff783008, transform(2, -1)[18 * 24 + 5]);
        // 0x0f7fef is 0xf08010 with every bit inverted, and 0x80 is the mean (240 + 128 + 16) / 3.
        // Op 80 swaps red and blue, and op 48 gives red, green and blue the old green, blue and
        // red.
        assertEquals(0xff0f7fef, transform(4, -1)[20 * 24 + 20]);
        assertEquals(0xff808080, transform(8, -1)[20 * 24 + 20]);
        assertEquals(0xff1080f0, transform(80, -1)[20 * 24 + 20]);
        assertEquals(0xff8010f0, transform(48, -1)[20 * 24 + 20]);
    }

    @Test
    public void aFilterReplacesColoursAndKeepsThePaletteCrcValid() throws Exception {
        byte[] png = icon();
        byte[] out = (byte[]) Emulator.call("PngImageDeriver", "transformImage", png, 0, png.length, 0, 0, -1);
        // PLTE follows the 25 bytes of signature and IHDR
        int length = (out[33] & 0xff) << 24 | (out[34] & 0xff) << 16 | (out[35] & 0xff) << 8 | out[36] & 0xff;
        // The PLTE length is at 33, its type at 37 and its data at 41, so byte 44 is entry 1's
        // red; filter 0 sets it to 220, which is 0xdc in the pixel below.
        assertEquals(220, out[41 + 3] & 0xff);
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data, length + 4 bytes from 37, and is stored right
        // after the data.
        crc.update(out, 37, length + 4);
        int stored = (out[41 + length] & 0xff) << 24 | (out[42 + length] & 0xff) << 16 | (out[43 + length] & 0xff) << 8 | out[44 + length] & 0xff;
        assertEquals((int) crc.getValue(), stored);
        byte[] copy = new byte[png.length];
        System.arraycopy(out, 0, copy, 0, png.length);
        assertEquals(0xffdc0000, decode(copy)[5 * 24 + 5]);
        // a filter that raises alpha keeps opaque entries opaque
        byte[] filters = (byte[]) Emulator.get("PngImageDeriver", "resourceData");
        int first = ((short[]) Emulator.get("PngImageDeriver", "filterOffsets"))[0];
        // The first byte of filter 0 is raised to 1 only for this check, and finally writes 0 back
        // even when the assert fails.
        filters[first] = 1;
        try {
            assertEquals(0xff, transform(0, 0)[5 * 24 + 5] >>> 24);
        } finally {
            filters[first] = 0;
        }
    }

    @Test
    public void decodesFourBitRowsAndImagesInsideALargerArray() throws Exception {
        byte[] raw = { 0, 0x01, 0x20, 0, 0x21, 0x00 };
        byte[] png = png(3, 2, 4, 3, new byte[] { 0, 0, 0, 0, 0, (byte) 255, 0, (byte) 255, 0 }, new byte[] { 0, (byte) 255, (byte) 255 }, raw);
        int[] size = new int[2];
        int[] pixels = (int[]) Emulator.call("PngImageDeriver", "decodeIndexedPixels", png, 0, png.length, size);
        // Each row is a filter byte, then 4-bit indices high nibble first, padded to a byte: 0x01
        // 0x20 gives 0, 1, 2 and 0x21 0x00 gives 2, 1, 0. Index 0 is transparent by tRNS, 1 is
        // blue and 2 is green.
        assertArrayEquals(new int[] { 0, 0xff0000ff, 0xff00ff00, 0xff00ff00, 0xff0000ff, 0 }, pixels);
        // the icon at offset 5, as it is and with red and blue swapped
        byte[] icon = icon();
        byte[] data = new byte[icon.length + 5];
        System.arraycopy(icon, 0, data, 5, icon.length);
        for (int kind = 0; kind <= 80; kind += 80) {
            Emulator.call("MainCanvas", "loadImage", 12, data, 5, icon.length, 12, kind, -1, -1, 1L);
            // With the PNG starting at offset 5, kind 80 swaps red and blue: 0x783008 becomes
            // 0x083078. Slot 12 is emptied after each load.
            assertEquals(kind == 0 ? 0x783008 : 0x083078, Emulator.pixel(image(12), 5, 5));
            ((Object[]) Emulator.get("MainCanvas", "images"))[12] = null;
        }
        // Eight bytes from offset 2 are read high byte first.
        assertEquals(0x0102030405060708L, Emulator.call("ByteUtils", "readLongAt", new byte[] { 9, 9, 1, 2, 3, 4, 5, 6, 7, 8 }, 2, 8));
    }

    /** A PNG whose IDAT is one stored deflate block of the given rows. */
    static byte[] png(int width, int height, int depth, int colorType, byte[] palette, byte[] alpha, byte[] raw) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
        // Width and height fill only the low byte of their four, so they must be under 256.
        chunk(d, "IHDR", new byte[] { 0, 0, 0, (byte) width, 0, 0, 0, (byte) height, (byte) depth, (byte) colorType, 0, 0, 0 });
        if (palette != null) {
            chunk(d, "PLTE", palette);
            chunk(d, "tRNS", alpha);
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // 0x78 0x01 is the zlib header. 0x01 starts a final stored block, followed by its length
        // low byte first and the length's complement, so raw must be shorter than 65536 bytes.
        z.write(new byte[] { 0x78, 0x01, 0x01, (byte) raw.length, (byte) (raw.length >> 8), (byte) ~raw.length, (byte) (~raw.length >> 8) });
        z.write(raw);
        Adler32 adler = new Adler32();
        adler.update(raw);
        // The Adler-32 of the raw rows ends the zlib stream, high byte first.
        new DataOutputStream(z).writeInt((int) adler.getValue());
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Feeds loadImageGroups one group whose derived image crops the icon, into the empty slot 12. */
    static Image cropInto12(int width, int height) throws Exception {
        // After the count and op code 0, each value takes two bytes, high byte first: x, y, width,
        // height.
        return deriveInto12(icon(), new byte[] { 1, 0, 0, 2, 0, 2, 0, (byte) width, 0, (byte) height }); // one crop from (2, 2)
    }

    /** The same, with the given operations (their count first). */
    static Image deriveInto12(byte[] png, byte[] ops) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeLong(1);
        d.writeInt(png.length);
        d.write(png);
        d.writeShort(0);
        d.writeShort(1);
        d.writeLong(1);
        d.write(ops);
        d.writeShort(1);
        d.writeLong(1);
        d.write(new byte[] { 0, -1, -1, -1 });
        byte[] chunk = (byte[]) Emulator.get("ResourceStream", "chunkBuffer");
        // The bytes go to the start of chunkBuffer, and position, chunkStart and chunkEnd are set
        // so that loadImageGroups reads them as the pack.
        System.arraycopy(bytes.toByteArray(), 0, chunk, 0, bytes.size());
        Emulator.set("ResourceStream", "position", 0);
        Emulator.set("ResourceStream", "chunkStart", 0);
        Emulator.set("ResourceStream", "chunkEnd", 32768);
        // The derived image lands in slot 12, and a fresh 8968-byte groupData is supplied for the
        // group.
        Emulator.set("PngImageDeriver", "imageIndex", 12);
        Emulator.set("PngImageDeriver", "groupData", new byte[8968]);
        Emulator.call("PngImageDeriver", "loadImageGroups", 1L, false);
        Image cropped = image(12);
        ((Object[]) Emulator.get("MainCanvas", "images"))[12] = null;
        // The slot is emptied before returning, so each call writes into an empty slot 12.
        return cropped;
    }

    @Test
    public void cropsAndRefusesACropBiggerThanTheImage() throws Exception {
        Image cropped = cropInto12(8, 6);
        assertEquals(8, cropped.getWidth());
        assertEquals(6, cropped.getHeight());
        // The crop starts at icon (2, 2), where 2 + 2 < 12 puts it in the index 1 area. Its corner
        // (7, 5) is icon (9, 7), where 16 falls in index 0.
        assertEquals(0x783008, Emulator.pixel(cropped, 0, 0));
        assertEquals(0xf08010, Emulator.pixel(cropped, 7, 5));
        try {
            Emulator.call("PngImageDeriver", "releaseBuffers");
            // A crop 30 wide from x 2 would need columns up to 31 of a 24-wide icon, so slot 12
            // stays empty and reads null.
            assertNull(cropInto12(30, 6));
        } catch (InvocationTargetException e) {
            // Reflection wraps the game's exception, so the cause is rethrown to make the real
            // failure show.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void scalesPixelByPixelAndTurnsAnRgbImage() throws Exception {
        // 200%: every icon pixel becomes two by two, the white border included
        Image scaled = deriveInto12(icon(), new byte[] { 1, 2, 0, (byte) 200, 0, (byte) 200 });
        assertEquals(48, scaled.getWidth());
        int[] colours = { 0xf08010, 0x783008, 0xffffff };
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                // A 1-pixel border doubles to 2, and index 1 fills icon pixels with x + y < 12:
                // (10, 12) gives 5 + 6 = 11, index 1, while (12, 12) gives 12, index 0.
                int i = x < 2 || y < 2 || x > 45 || y > 45 ? 2 : x / 2 + y / 2 < 12 ? 1 : 0;
                assertEquals(x + "," + y, colours[i], Emulator.pixel(scaled, x, y));
            }
        }
        // an 8 x 8 blue RGB square turned by 45 degrees: black where the square is not
        byte[] raw = new byte[8 * 25];
        for (int i = 0; i < raw.length; i++) {
            // Each 25-byte row is a filter byte 0 and eight RGB pixels; the offsets divisible by 3
            // are the blue bytes, set to 200 (0xc8).
            raw[i] = (byte) (i % 25 == 0 ? 0 : i % 25 % 3 == 0 ? 200 : 0);
        }
        Image turned = deriveInto12(png(8, 8, 8, 2, null, null, raw), new byte[] { 1, 1, 0, 0, (byte) 0xb5, 0x05, 0, 0, (byte) 0xb5, 0x05 });
        // The turned 8-pixel square spans about 8√2 ≈ 11.3, and the image is 11 wide, with a black
        // corner and the blue centre.
        assertEquals(11, turned.getWidth());
        assertEquals(0x000000, Emulator.pixel(turned, 0, 0));
        assertEquals(0x0000c8, Emulator.pixel(turned, 5, 5));
    }
}
