import javax.microedition.lcdui.Graphics;

/**
 * Fixed pool of effect slots kept in parallel arrays.
 */
public final class EffectSlots implements Listener, Handler {
    /** Number of effect slots available. */
    private static final int MAX_SLOTS = 32;
    /**
     * Effect type id for each slot. -1 means unused.
     */
    static int[] slotType = new int[MAX_SLOTS];
    static int[] slotX = new int[MAX_SLOTS];
    static int[] slotY = new int[MAX_SLOTS];
    /** A slot is released once this drops below 0. */
    static int[] slotLife = new int[MAX_SLOTS];
    static int[] slotFlag = new int[MAX_SLOTS];
    /** A slot is drawn while this is at least 0 and released once it drops below 0. */
    static int[] slotHealth = new int[MAX_SLOTS];
    /** Reusable text buffer for each slot. */
    static StringBuffer[] slotText = new StringBuffer[MAX_SLOTS];
    private static int[] slotMask = new int[MAX_SLOTS];
    static int[] slotTimer = new int[MAX_SLOTS];
    static int[] slotOwner = new int[MAX_SLOTS];
    /** Per-slot bit set, see setBit, clearBit and hasBit. */
    static long[] slotBits = new long[MAX_SLOTS];
    static int activeCount;
    /** Copied from Projection.width. */
    static int areaWidth;
    static int scrollPos;
    /** Copied from Projection.height. */
    static int areaHeight;

    /**
     * Creates the text buffers and resets the counters.
     */
    static void initSlots() {
        // Prepare reusable text buffers for all slots.
        for (int i = 0; i < slotText.length; ++i) slotText[i] = new StringBuffer(64);
        activeCount = 0;
        areaWidth = Projection.width;
        scrollPos = 0;
        areaHeight = Projection.height;
    }

    /**
     * Marks every slot as free.
     */
    static void clearSlots() {
        // Mark every slot as free and reset all stored data.
        ByteUtils.fillInt(slotType, -1);
        ByteUtils.fillInt(slotX, -1);
        ByteUtils.fillInt(slotY, -1);
        ByteUtils.fillInt(slotLife, -1);
        ByteUtils.fillInt(slotFlag, -1);
        ByteUtils.fillInt(slotHealth, 0);
        ByteUtils.fillInt(slotMask, 0);
        ByteUtils.clearLongs(slotBits, 0L);
        ByteUtils.fillInt(slotTimer, 0);
        ByteUtils.fillInt(slotOwner, 0);
    }

    static void setBit(int slot, int bit) {
        slotBits[slot] |= 1L << bit;
    }

    static void clearBit(int slot, int bit) {
        slotBits[slot] &= ~(1L << bit);
    }

    static boolean hasBit(int slot, int bit) {
        return (slotBits[slot] & 1L << bit) != 0L;
    }

    /**
     * Starts an effect with a position in the first free slot.
     */
    static void addSprite(int type, int x, int y, int life, int flags, int health) {
        for (int j = 0; j < MAX_SLOTS; ++j) {
            if (slotType[j] == -1) {
                EffectSpawner.spawn(j, type, x, y, null, null, life, flags, health);
                return;
            }
        }
    }

    /**
     * Starts an effect with a text in the first free slot.
     */
    static void addText(int x, int y, String text, int life, int flags, int health) {
        for (int j = 0; j < MAX_SLOTS; ++j) {
            if (slotType[j] == -1) {
                EffectSpawner.spawn(j, x, y, -1, text, null, life, flags, health);
                return;
            }
        }
    }

    /**
     * Starts an effect with a text buffer in the first free slot.
     */
    static void addTextBuffer(int x, int y, StringBuffer text, int life, int flags, int health) {
        for (int j = 0; j < MAX_SLOTS; ++j) {
            if (slotType[j] == -1) {
                EffectSpawner.spawn(j, x, y, -1, null, text, life, flags, health);
                return;
            }
        }

    }

    /**
     * Updates every active slot and releases the finished ones.
     */
    static void updateSlots() {
        for (int i = 0; i < MAX_SLOTS; ++i) {
            if (slotType[i] != -1) {
                if (slotType[i] == 0) {
                    PrimaryEffect.update(i);
                } else if (slotType[i] == 1) {
                    SecondaryEffect.update(i);
                }
            }
        }

        // Release slots whose health or life dropped below zero.
        for (int i = 0; i < MAX_SLOTS; ++i) {
            if (slotType[i] != -1 && (slotHealth[i] < 0 || slotLife[i] < 0)) {
                slotType[i] = -1;
                slotBits[i] = 0L;
            }
        }
    }

    /**
     * Draws every active slot with the full screen as clip.
     */
    static void drawSlots(Graphics graphics) {
        for (int i = 0; i < MAX_SLOTS; ++i) {
            if (slotType[i] != -1 && slotHealth[i] >= 0) {
                graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                if (slotType[i] == 0) {
                    PrimaryEffect.draw(graphics, i);
                } else if (slotType[i] == 1) {
                    SecondaryEffect.draw(graphics, i);
                }
            }
        }

        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
    }
}
