/*
 * Loads, once, a table of sprite entries from the resource "/n", then looks entries up by category
 * and index to draw a sprite clipped to its size or to pass its id to PngImageDeriver.addSkipId.
 * Each entry is five ints in one flat static array, and categoryOffsets marks where each
 * category's first entry starts, so load must run before any lookup.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// Loads and caches sprite animation metadata for all
// animation types from the packed sprite animation data file.
public final class AnimationTable implements Listener, Handler,
        Renderable {
    // Packed table: 5 ints per entry
    private static int entryCount = 0;
    /**
     * Room for 369 entries of five ints; a file with more makes load throw
     * ArrayIndexOutOfBoundsException, which is not an IOException.
     */
    private static int[] entryData = new int[1845];
    private static int[] categoryOffsets = new int[13]; // 13 categories
    private static boolean loaded = false;

    public static int getEntryId(int category, int entry) {
        // With a category offset of 15, entry 2 starts at 25: its id is at 25, and its width and
        // height are at 28 and 29.
        return entryData[categoryOffsets[category] + entry * 5];
    }

    public static void drawEntry(Graphics g, int category, int entry, int x, int y) {
        Painter.clipTo(g, x, y, entryData[categoryOffsets[category] + entry * 5 + 3],
                entryData[categoryOffsets[category] + entry * 5 + 4]);
        // Anchor 20 is Graphics.TOP|LEFT, so (x, y) is the sprite's top-left corner.
        Painter.drawSprite(g, getEntryId(category, entry), x, y, 20);
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
    }

    public static void load() {
        if (loaded) return;
        try {
            DataInputStream dIn = new DataInputStream(MainCanvas.resourceAnchor.getClass().getResourceAsStream("/n"));
            int categoryCount = dIn.read();
            for (int category = 0; category < categoryCount; category++) {
                int idx = dIn.read();
                // Only tag 7 carries entries; other tags read nothing more and keep offset 0.
                if (idx == 7) {
                    categoryOffsets[category] = entryCount * 5;
                    int subEntryCount = dIn.readInt();
                    for (int i = 0; i < subEntryCount; i++) {
                        dIn.read();
                        // Read 5 ints per entry
                        int v0 = dIn.readInt();
                        int v1 = dIn.readInt();
                        int v2 = dIn.readInt();
                        int width = dIn.readInt();
                        int height = dIn.readInt();
                        int base = entryCount * 5;
                        entryData[base] = v0;
                        entryData[base + 1] = v1;
                        entryData[base + 2] = v2;
                        entryData[base + 3] = width;
                        entryData[base + 4] = height;
                        entryCount++;
                    }
                }
            }
            dIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set even after an IOException, so a failed load is not retried.
        loaded = true;
    }

    public static void runEntryAction(int category, int entry) {
        PngImageDeriver.addSkipId(getEntryId(category, entry));
    }
}
