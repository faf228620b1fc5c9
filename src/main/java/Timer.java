/** Loading progress: image groups first, then one ball image a step (steps 61 to 105). */
public final class Timer implements Handler {
    /** True while the game is loading. */
    static boolean active = true;
    /** True when the player has turned the sound off. */
    static boolean soundOff = false;
    /** Loading step; 60 once every image group is read. */
    static int step = 0;
    /** Image slots read so far. */
    static int progress = 0;
    private static long startTime = System.currentTimeMillis();

    static int elapsed() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    static void setProgress(int frame) {
        progress = frame;
    }

    static void finish() {
        progress = 333;
        step = 60;
    }

    static boolean isOn(int seq) {
        return step == seq;
    }

    static void reset() {
        active = false;
        step = 0;
    }

    /** Loading done, from 0 to 100. */
    static int percent() {
        return progress * 80 / 333 + Math.max(0, step - 60) * 20 / 45;
    }
}
