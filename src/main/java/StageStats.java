/** Time and clear counts of the stage being played, and its scoring rules. */
public final class StageStats {
    /** Frames since the stage or wave began. */
    static int elapsed;
    /** Frames left until time is up. */
    static int countdown;
    static int countdownStart;
    static int clearedCount;

    static void reset() {
        elapsed = 0;
        clearedCount = 0;
        countdown = countdownStart = FrameScheduler.targetTime;
    }

    static void update() {
        if (!Game.isHalted(Game.state)) {
            elapsed++;
            if (countdown > 0) {
                countdown--;
            }
        }
    }

    /** Points for count balls removed at once, more with each combo step. */
    static int computeReward(int count, int ticks, int priority) {
        return count * 10 * (Level.combo + 1) + computeBonus(ticks, priority);
    }

    /** A shot that flew more than 15 frames before its match earns its flight time. */
    static int computeBonus(int ticks, int priority) {
        if (priority > 0 && ticks > 15) {
            return ticks * 2;
        }
        return 0;
    }
}
