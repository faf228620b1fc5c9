/** Plays a stage as a player would: aims at a ball of the shot's colour in clear view, best one beside its like, and fires. */
final class Bot {
    /** Runs one frame; before it, aims and presses fire when the shooter is loaded. */
    static void play() throws Exception {
        // Aims only while no shot is in flight; in either case exactly one frame runs at the end.
        if (!(Boolean) Emulator.get("Projectiles", "flying")) {
            int target = pick();
            if (target != -1) {
                int[] x = (int[]) Emulator.get("ChannelPool", "offsetX");
                int[] y = (int[]) Emulator.get("ChannelPool", "offsetY");
                // The aim is measured from the point (64, 84), the same origin clear uses, and the
                // radians become fixed point with 14 fraction bits: straight down, about 1.5708,
                // is stored as 25736.
                double angle = Math.atan2(y[target] - 84, x[target] - 64);
                Emulator.set("Projectiles", "angle", (int) Math.round(angle * 16384));
                // Both the press and the release of key 53 happen before the frame runs.
                Emulator.call("KeyInput", "pressKey", 53);
                Emulator.call("KeyInput", "releaseKey", 53);
            }
        }
        Emulator.frame();
    }

    /**
     * Returns the first ball of the shot's colour that has a same-coloured neighbour, else the
     * last lone ball of that colour found, else the first visible unobstructed ball of any colour,
     * else -1.
     */
    static int pick() throws Exception {
        boolean[] active = (boolean[]) Emulator.get("ChannelPool", "active");
        int[] group = (int[]) Emulator.get("ChannelPool", "group");
        int[] prev = (int[]) Emulator.get("ChannelPool", "prevIndex");
        int[] next = (int[]) Emulator.get("ChannelPool", "nextIndex");
        int color = Emulator.getInt("Projectiles", "color");
        int fallback = -1;
        for (int i = 0; i < 150; i++) {
            if (active[i] && group[i] == color && visible(i) && clear(i)) {
                // A neighbour index of 150 or more is tested first and never used to index group.
                boolean pair = prev[i] < 150 && group[prev[i]] == color || next[i] < 150 && group[next[i]] == color;
                if (pair) {
                    return i;
                }
                fallback = i;
            }
        }
        if (fallback == -1) {
            for (int i = 0; i < 150 && fallback == -1; i++) {
                if (active[i] && visible(i) && clear(i)) {
                    fallback = i;
                }
            }
        }
        return fallback;
    }

    static boolean visible(int i) throws Exception {
        int[] levels = (int[]) Emulator.get("ChannelPool", "levels");
        int[] table = (int[]) Emulator.get("ChannelPool", "tableIndex");
        // Visible here means a positive level, flag 256 clear and a table segment that
        // RouteBuilder does not count as special.
        return levels[i] > 0 && !(Boolean) Emulator.call("ChannelPool", "hasFlag", i, 256)
                && !(Boolean) Emulator.call("RouteBuilder", "isSpecialSegment", table[i]);
    }

    /** No other ball lies near the line from the shooter to ball i. */
    static boolean clear(int i) throws Exception {
        boolean[] active = (boolean[]) Emulator.get("ChannelPool", "active");
        int[] x = (int[]) Emulator.get("ChannelPool", "offsetX");
        int[] y = (int[]) Emulator.get("ChannelPool", "offsetY");
        double dx = x[i] - 64, dy = y[i] - 84;
        double length = Math.sqrt(dx * dx + dy * dy);
        for (int j = 0; j < 150; j++) {
            if (j != i && active[j] && visible(j)) {
                // along is ball j's distance along the aim line and across its distance from that
                // line; j blocks when it lies past the shooter, more than 6 short of the target
                // and within 13 of the line. For a target at (64, 184), length 100, a ball at (70,
                // 134) gives along 50 and across 6, so it blocks.
                double along = ((x[j] - 64) * dx + (y[j] - 84) * dy) / length;
                double across = Math.abs((x[j] - 64) * dy - (y[j] - 84) * dx) / length;
                if (along > 0 && along < length - 6 && across < 13) {
                    return false;
                }
            }
        }
        return true;
    }
}
