/*
 * Builds every resource in memory and writes it out: the image pack is a stream of groups, each a
 * PNG followed by its image entries and derived-image recipes. The slot counter numbers the
 * entries so that each image lands at a fixed index, and empty fills the gap up to the next index
 * the game reads, so groups must be written in rising slot order. PNGs are assembled by hand as
 * indexed images from a palette, an alpha list and a pixel function. After the pack, the filter,
 * animation and sound tables go to separate files.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * Writes the game's resource files with plain placeholder art:
 * the image pack in 32 KB chunks /0, /1..., the filter table /f, the animation table /n
 * and the sound bank /a. Run: java tools/MakeResources.java src/main/resources
 */
public class MakeResources {
    /**
     * Total number of image slots in the pack; the final empty call pads the pack up to this
     * count.
     */
    static final int SLOTS = 333;
    static ByteArrayOutputStream pack = new ByteArrayOutputStream();
    static DataOutputStream out = new DataOutputStream(pack);
    /**
     * Index of the next image entry; only entry advances it, once per plain or derived image.
     */
    static int slot = 0;

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        // menu icons: 0..6 the cells, 7..9 the stage icons greyed (kind bits: 1 mirror, 2 flip, 4 invert, 8 grey, 16..80 channel swaps)
        group(1, icon(), new int[] { 0, 32, 80, 4, 16, 1, 2, 8, 40, 88 }, null);
        // After the ten icons the counter is 10, so this call fills slots 10 to 29 with one empty
        // group of 20 entries.
        empty(30);
        group(1, ball(), new int[] { 48 }, null); // 30
        empty(41);
        group(1, ball(), new int[] { 32 }, null); // 41
        empty(91);
        group(1, ball(), new int[] { 0 }, null); // 91
        empty(167);
        // For kind 0x1000, (0x1000 >> 12) - 1 = 0, so entry records filter 0, and the kind byte is
        // 0x1000 & 0xff = 0.
        group(1, ball(), new int[] { 0x1000 }, null); // 167 through filter 0
        empty(172);
        group(1, ball(), new int[] { 80 }, null); // 172
        empty(218);
        group(1, png(128, 12, new int[] { 0x000000, 0x203060 }, new int[] { 255, 200 }, (x, y) -> y < 11 ? 1 : 0), new int[] { 0 }, null);
        empty(220);
        group(1, png(20, 20, new int[] { 0, 0x30a030, 0x105010 }, new int[] { 0, 255, 255 },
                (x, y) -> circle(x, y, 20, 9.5) ? (circle(x, y, 20, 7.5) ? 1 : 2) : 0), new int[] { 0 }, null);
        group(1, png(16, 16, new int[] { 0, 0x000000, 0x806040 }, new int[] { 0, 255, 255 },
                (x, y) -> circle(x, y, 16, 7.5) ? (circle(x, y, 16, 5.5) ? 1 : 2) : (x < 3 ? 2 : 0)), new int[] { 0, 1 }, null); // 221, 222 mirrored
        empty(225);
        // 225: a star cropped, scaled and turned by 45 degrees
        group(1, png(16, 16, new int[] { 0, 0xffffa0 }, new int[] { 0, 255 },
                (x, y) -> Math.abs(x - 8) + Math.abs(y - 8) < 4 || x == 8 || y == 8 ? 1 : 0), new int[0],
                new int[][] { { 0, 4, 4, 8, 8, 2, 150, 150, 1, 46341, 46341 } });
        empty(295);
        group(1, png(14, 14, new int[] { 0, 0x000000 }, new int[] { 0, 110 }, (x, y) -> circle(x, y, 14, 6.5) ? 1 : 0), new int[] { 0 }, null);
        empty(300);
        // Each ground group has no plain kind and one derived image scaled to 200%, so 64x80
        // becomes 128x160 at slots 300, 301 and 302, the sizes the animation table lists.
        int[] grounds = { 0x204018, 0x183848, 0x402818 };
        for (int stage = 0; stage < 3; stage++) {
            int color = grounds[stage];
            group(2, png(64, 80, new int[] { color, brighter(color) }, new int[] { 255, 255 }, (x, y) -> (x * 7 + y * 3) % 23 == 0 ? 1 : 0),
                    new int[0], new int[][] { { 2, 200, 200 } });
        }
        empty(SLOTS);
        out.writeLong(0); // padding so that the last read never ends a chunk
        byte[] data = pack.toByteArray();
        // Splits the pack into 32768-byte files named 0, 1 and so on; for example, 70000 bytes
        // give files of 32768, 32768 and 4464 bytes.
        for (int i = 0; i * 32768 < data.length; i++) {
            write(new File(dir, "" + i), data, i * 32768, Math.min(32768, data.length - i * 32768));
        }
        writeFilters(new File(dir, "f"));
        writeAnimations(new File(dir, "n"));
        writeSounds(new File(dir, "a"));
    }

    /**
     * The ground colours here keep every channel at most 0x48, so each sum stays within its byte:
     * 0x204018 becomes 0x406038.
     */
    static int brighter(int c) {
        return c + 0x202020;
    }

    static boolean circle(int x, int y, int size, double r) {
        // Measures from the grid's middle: for size 12 the centre is 5.5, and pixel (0,5) lies at
        // squared distance 30.25 + 0.25 = 30.5, inside radius 5.8 (33.64).
        double c = (size - 1) / 2.0;
        return (x - c) * (x - c) + (y - c) * (y - c) <= r * r;
    }

    static byte[] ball() throws IOException {
        // Palette index 0 is fully transparent; the body uses index 1, a highlight near (4,4)
        // index 2 and the outer ring index 3. The highlight test runs before the inner-circle
        // test, so it wins where the two overlap.
        return png(12, 12, new int[] { 0, 0xf08010, 0xfff0c8, 0x784008 }, new int[] { 0, 255, 255, 255 }, (x, y) -> {
            if (!circle(x, y, 12, 5.8)) {
                return 0;
            }
            if ((x - 4) * (x - 4) + (y - 4) * (y - 4) <= 2) {
                return 2;
            }
            return circle(x, y, 12, 4.6) ? 1 : 3;
        });
    }

    static byte[] icon() throws IOException {
        return png(24, 24, new int[] { 0xf08010, 0x783008, 0xffffff }, new int[] { 255, 255, 255 },
                (x, y) -> x == 0 || y == 0 || x == 23 || y == 23 ? 2 : (x + y < 12 ? 1 : 0));
    }

    interface Pixels {
        /**
         * Returns a palette index; the byte cast keeps only the low eight bits, and the index must
         * stay below the palette's length.
         */
        int at(int x, int y);
    }

    /** An indexed PNG with tRNS whose IDAT is one stored deflate block. */
    static byte[] png(int w, int h, int[] palette, int[] alpha, Pixels pixels) throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(file);
        d.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(b);
        c.writeInt(w);
        c.writeInt(h);
        c.write(new byte[] { 8, 3, 0, 0, 0 });
        chunk(d, "IHDR", b.toByteArray());
        b.reset();
        for (int p : palette) {
            c.write(new byte[] { (byte) (p >> 16), (byte) (p >> 8), (byte) p });
        }
        chunk(d, "PLTE", b.toByteArray());
        b.reset();
        for (int a : alpha) {
            c.write(a);
        }
        chunk(d, "tRNS", b.toByteArray());
        // Each row starts with one PNG filter-type byte; the array begins zeroed, so every row
        // uses filter 0 and its pixels start at offset 1.
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                raw[y * (w + 1) + 1 + x] = (byte) pixels.at(x, y);
            }
        }
        b.reset();
        // A zlib header, then one final stored deflate block whose LEN is 16-bit little-endian
        // with NLEN as its complement, so raw must stay under 65536 bytes; the largest image here
        // needs 65 * 80 = 5200.
        c.write(new byte[] { 0x78, 0x01, 0x01, (byte) raw.length, (byte) (raw.length >> 8), (byte) ~raw.length, (byte) (~raw.length >> 8) });
        c.write(raw);
        Adler32 adler = new Adler32();
        adler.update(raw);
        // zlib ends with the Adler-32 of the uncompressed bytes, written big-endian by writeInt.
        c.writeInt((int) adler.getValue());
        chunk(d, "IDAT", b.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return file.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes("ISO-8859-1");
        d.write(t);
        d.write(data);
        // The CRC covers the type and the data but not the length, as the PNG format requires.
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Image entry: flags, kind, filter (0xffff none), tint (0xff none); kinds of 0x1000 and more name a filter. */
    static void entry(long flags, int kind) throws IOException {
        out.writeLong(flags);
        out.writeByte(kind & 0xff);
        // Kinds below 0x1000 write 0xffff for no filter; kind 0x2000 would give filter 1.
        out.writeShort(kind >= 0x1000 ? (kind >> 12) - 1 : 0xffff);
        out.writeByte(0xff);
        slot++;
    }

    /**
     * A group: its PNG, an image per kind, then derived images, each from a list of
     * operations (0 crop x y w h, 1 rotate sine cosine, 2 scale x% y%).
     */
    static void group(long flags, byte[] png, int[] kinds, int[][] derived) throws IOException {
        out.writeLong(flags);
        out.writeInt(png.length);
        out.write(png);
        out.writeShort(kinds.length);
        for (int kind : kinds) {
            entry(flags, kind);
        }
        out.writeShort(derived == null ? 0 : derived.length);
        for (int i = 0; derived != null && i < derived.length; i++) {
            int[] ops = derived[i];
            out.writeLong(flags);
            int count = 0;
            // Counts the operations with the same strides the write loop uses, 5 values for a crop
            // and 3 otherwise, so the two loops must change together; the star's list
            // {0,4,4,8,8,2,150,150,1,46341,46341} gives 3.
            for (int p = 0; p < ops.length; p += ops[p] == 0 ? 5 : 3) {
                count++;
            }
            out.writeByte(count);
            for (int p = 0; p < ops.length;) {
                int type = ops[p];
                out.writeByte(type);
                if (type == 0) {
                    for (int k = 1; k <= 4; k++) {
                        out.writeShort(ops[p + k]);
                    }
                    p += 5;
                } else if (type == 1) {
                    out.writeInt(ops[p + 1]);
                    out.writeInt(ops[p + 2]);
                    p += 3;
                } else {
                    out.writeShort(ops[p + 1]);
                    out.writeShort(ops[p + 2]);
                    p += 3;
                }
            }
            // Each derived image ends with exactly one entry of kind 0, so it takes one slot.
            out.writeShort(1);
            entry(flags, 0);
        }
    }

    /** Slots up to end that hold no image: a group that is never loaded. */
    static void empty(int end) throws IOException {
        // Writes nothing when slot has already reached end; a group that ran past end would push
        // every later image off its expected index.
        if (end <= slot) {
            return;
        }
        // One 1x1 transparent PNG with flags 0 covers end - slot entries, all of kind 0, with no
        // derived images.
        byte[] png = png(1, 1, new int[] { 0 }, new int[] { 0 }, (x, y) -> 0);
        out.writeLong(0);
        out.writeInt(png.length);
        out.write(png);
        out.writeShort(end - slot);
        while (slot < end) {
            entry(0, 0);
        }
        out.writeShort(0);
    }

    /** Filter 0 turns a ball's main and dark colours red. */
    static void writeFilters(File file) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeByte(0);
        d.writeShort(0);
        d.writeShort(2);
        d.writeShort(0);
        d.writeShort(0);
        d.write(new byte[] { 1, (byte) 220, 0, 0, 3, 110, 0, 0 });
        write(file, b.toByteArray(), 0, b.size());
    }

    /** Category 7: the menu's icons (0..6), the stage pictures (7..9) and the greyed stage icons (10..12). */
    static void writeAnimations(File file) throws IOException {
        // Each row holds a slot, a width and a height; slots 300 to 302 are the scaled grounds,
        // and 7 to 9, the greyed icons, come after them.
        int[][] entries = { { 0, 24, 24 }, { 1, 24, 24 }, { 2, 24, 24 }, { 3, 24, 24 }, { 4, 24, 24 }, { 5, 24, 24 }, { 6, 24, 24 },
                { 300, 128, 160 }, { 301, 128, 160 }, { 302, 128, 160 }, { 7, 24, 24 }, { 8, 24, 24 }, { 9, 24, 24 } };
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeByte(7);
        d.writeInt(entries.length);
        for (int[] e : entries) {
            d.writeByte(0);
            d.writeInt(e[0]);
            d.writeInt(0);
            d.writeInt(0);
            d.writeInt(e[1]);
            d.writeInt(e[2]);
        }
        write(file, b.toByteArray(), 0, b.size());
    }

    /** One short MIDI tune for sounds 0 (menu) and 1 (stage). */
    static void writeSounds(File file) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // A tempo meta event of 0x07a120 = 500000 microseconds per quarter note, then a change to
        // program 11 on channel 0, both at delta 0.
        track.write(new byte[] { 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20, 0, (byte) 0xc0, 11 });
        int[] notes = { 60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65 };
        for (int note : notes) {
            // Each note is a note-on at velocity 100 with no delay and a note-off 48 ticks later;
            // at 96 ticks per quarter that is an eighth note, so the 12 notes last 576 ticks,
            // which is 3 seconds at this tempo.
            track.write(new byte[] { 0, (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 0 });
        }
        track.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(midi);
        m.writeBytes("MThd");
        m.writeInt(6);
        // Format 0, one track, 96 ticks per quarter note.
        m.writeShort(0);
        m.writeShort(1);
        m.writeShort(96);
        m.writeBytes("MTrk");
        m.writeInt(track.size());
        m.write(track.toByteArray());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeShort(midi.size());
        d.writeInt(midi.size());
        d.write(new byte[] { 2, 1, 0, 0, 1 });
        d.writeInt(midi.size());
        d.write(midi.toByteArray());
        write(file, b.toByteArray(), 0, b.size());
    }

    static void write(File file, byte[] data, int off, int len) throws IOException {
        FileOutputStream f = new FileOutputStream(file);
        f.write(data, off, len);
        f.close();
    }
}
