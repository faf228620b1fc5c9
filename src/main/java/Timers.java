/** The frame counters of play. */
public final class Timers {
    /**
     * Counts each play timer down one step, stopping at zero.
     */
    static void update() {
        if (Animator.slowdown > 0) {
            Animator.slowdown--;
        }
        if (Banner.timer > 0) {
            Banner.timer--;
        }
        for (int i = 0; i < 150; i++) {
            if (ChannelPool.counters[i] > 0) {
                ChannelPool.counters[i]--;
            }
        }
        if (Level.shownScore < Level.slotScore) {
            // The shown score climbs 5 a call without overshooting: 12 behind takes three calls,
            // +5, +5, +2.
            Level.shownScore = Math.min(Level.slotScore, Level.shownScore + 5);
        }
    }
}
