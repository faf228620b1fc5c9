public final class Hud2 implements Handler {
    static int messageCount;
    /** Set by computeLayout(). */
    static int baseY;
    /** Set by computeLayout(). */
    static int maxY;
    static int scrollY;
    static int speed;
    /** baseY plus the scaled value of 128. */
    static int limit;
    static boolean active;
    static boolean paused;
    static int index;
    static StringBuffer textBuffer = new StringBuffer(7);
    static int[] timers = new int[7];
    static int[] counters = new int[7];
    static int[] phases = new int[7];
    static int[] values = new int[7];
    static int[] flags = new int[7];
    static boolean[] visible = new boolean[7];

    /**
     * Places every timer above the top by the height of image 218 and recomputes the layout.
     */
    static void initLayout() {
        for (int i = 0; i < 7; ++i) {
            timers[i] = 0 - MainCanvas.getImageHeight(218);
        }
        computeLayout();

        // Initialize the message layout state.
        scrollY = -16;
        speed = 6;
        limit = baseY + Projection.scaleX(128);
        paused = false;
        return;
    }

    /**
     * Clears all per-message state and sets the layout up again.
     */
    static void resetAll() {
        for (int i = 0; i < 7; ++i) {
            counters[i] = 0;
            timers[i] = 0 - MainCanvas.getImageHeight(218);
            phases[i] = 0;
            values[i] = 0;
            flags[i] = 0;
            visible[i] = false;
        }

        messageCount = 0;
        active = false;
        scrollY = -16;
        speed = 6;
        limit = baseY + Projection.scaleX(128);
        paused = false;
        index = 0;
        ByteUtils.fillInt(timers, 0);
        ByteUtils.fillInt(counters, 0);
        ByteUtils.fillInt(phases, 0);
        ByteUtils.fillInt(values, 0);
        ByteUtils.fillInt(flags, 0);
        ByteUtils.clearBooleans(visible, false);

        initLayout();
        Banner.reset();
    }

    /**
     * Clears the counters and recomputes the limit.
     */
    static void resetLayout() {
        messageCount = 0;
        index = 0;
        limit = baseY + Projection.scaleX(128);
        paused = false;
    }

    /**
     * Moves the limit one step towards maxY each time scrollY has run through
     * its span at the given speed; pauses at maxY.
     */
    static void update() {
        if (paused) {
            return;
        }
        scrollY += speed;
        if (scrollY >= 56) {
            scrollY = -16;
            if (++limit >= maxY) {
                limit = maxY;
                paused = true;
            }
        }
    }

    static int getBaseValue() {
        return Projection.width;
    }

    static int getCount() {
        return Projection.scaleY(99);
    }

    static int getTotal() {
        return Projection.scaleX(99) + Projection.scaleX(307) + Projection.scaleX(219) * 5;
    }

    /**
     * Sets baseY and maxY and returns the distance between them.
     */
    static int computeLayout() {
        baseY = getTotal() - 5;
        maxY = Projection.width + 5;
        return maxY - baseY;
    }
}
