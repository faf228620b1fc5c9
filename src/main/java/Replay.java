/** A lost stage: the chain rolls on into the hole at the end of its track. */
public final class Replay {
    /** 0 while the chain rolls in and ChannelPool stands still. */
    static int mode;
    static boolean active;

    static void update() {
        if (!active) {
            return;
        }
        for (int i = 0; i < 150; i++) {
            if (ChannelPool.active[i]) {
                ChannelPool.setLevel(i, ChannelPool.levels[i] + 0x30000, false);
            }
        }
        for (int i = 0; i < 150; i++) {
            if (ChannelPool.active[i] && ChannelPool.prevIndex[i] == 151 && ChannelPool.isOverLimit(i)) {
                ChannelPool.release(i);
            }
        }
    }

    static boolean isFinished() {
        return active && ChannelPool.getActiveCount() == 0;
    }
}
