/** The slide of an inserted ball from where the shot hit into its place on the track. */
public final class SlotOffset {
    static final int[] position = new int[2];
    static int dx;
    static int dy;

    /** Offset of the slot from its track position: all of it at insertion, none once its hold is over. */
    static void compute(int slot) {
        int hold = ChannelPool.holdTimers[slot];
        if (hold > 0) {
            // The share runs from 0 to 1 in fixed point: a hold at or above 157287 gives the whole
            // slide, and half of it gives half.
            int share = FixedMath.divide(Math.min(hold, 157287), 157287);
            dx = FixedMath.toIntFloor(FixedMath.multiply(ChannelPool.slideX[slot], share));
            dy = FixedMath.toIntFloor(FixedMath.multiply(ChannelPool.slideY[slot], share));
        } else {
            dx = 0;
            dy = 0;
        }
    }
}
