/** Now and then a ball is marked; a match that removes it takes every ball of its colour. */
public final class Pickups {
    /**
     * Index of the marked ball, or -1 when no ball is marked.
     */
    static int marked = -1;
    /**
     * Set by Wrecks.clear when the marked ball is removed; -1 means no colour clear is pending.
     */
    static int clearedGroup = -1;
    static int clearedBand;

    static void update() {
        if (clearedGroup >= 0) {
            // Clears from the first active ball of that colour and band that lacks flag 256, then
            // sets a 60-frame slowdown that Timers.update counts down.
            for (int i = 0; i < 150; i++) {
                if (ChannelPool.active[i] && ChannelPool.group[i] == clearedGroup && ChannelPool.bandOf(i) == clearedBand
                        && !ChannelPool.hasFlag(i, 256)) {
                    ChannelPool.clearGroup(i);
                    break;
                }
            }
            clearedGroup = -1;
            Animator.slowdown = 60;
        }
        // Drops a mark whose ball is no longer active.
        if (marked != -1 && !ChannelPool.active[marked]) {
            marked = -1;
        }
        // A new mark is tried only when ByteUtils.nextRandom(150) returns 0.
        if (marked == -1 && ChannelPool.getActiveCount() > 0 && ByteUtils.nextRandom(150) == 0) {
            int slot = ChannelPool.findSlotByCount();
            // Marks the slot only if it is within the 150 balls, active and at a positive level.
            if (slot < 150 && ChannelPool.active[slot] && ChannelPool.levels[slot] > 0) {
                marked = slot;
            }
        }
    }
}
