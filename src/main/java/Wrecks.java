/** The rings where removed balls burst. */
public final class Wrecks {
    static int[] x = new int[16];
    static int[] y = new int[16];
    /** Frames left of each ring, 0 when free. */
    static int[] timer = new int[16];

    /** The removed ball takes its pickup mark with it. */
    static void clear(int id) {
        if (Pickups.marked == id) {
            Pickups.marked = -1;
            Pickups.clearedGroup = ChannelPool.group[id];
            Pickups.clearedBand = ChannelPool.bandOf(id);
        }
    }

    /** A ring at a removed ball on the visible part of its track. */
    static void spawn(int flags, int posX, int posY, int level, int side) {
        if (level <= 0) {
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (timer[i] == 0) {
                x[i] = posX;
                y[i] = posY;
                timer[i] = 6;
                return;
            }
        }
    }

    static void update() {
        for (int i = 0; i < 16; i++) {
            if (timer[i] > 0) {
                timer[i]--;
            }
        }
    }
}
