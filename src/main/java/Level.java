/** Score of the stage being played, its best scores and the all-time statistics. */
public final class Level implements Handler {
    static int slotScore;
    /** Frames the last won stage took. */
    static int slotExtra;
    /** Score on screen, counting up to slotScore. */
    static int shownScore;
    static int streak;
    static int combo;
    static int clearCount;
    /** Per stage the three best wins: score and frames. */
    static int[][][] records = new int[Levels.COUNT][3][2];
    static int stat1, stat2, stat3, stat4, stat5, stat6, stat7, stat8, stat9, stat10, stat11, stat12, stat13, stat14;

    static void reset() {
        slotScore = 0;
        slotExtra = 0;
        shownScore = 0;
        streak = 0;
        combo = 0;
        clearCount = 0;
    }

    /** The chain was pushed off the track: a bonus once something has been cleared. */
    static void notifyClear() {
        if (clearCount > 0) {
            int bonus = 50 * clearCount;
            slotScore += bonus;
            Text.buffer.setLength(0);
            Text.buffer.append(Text.strings[23]);
            Text.args[0] = bonus;
            Text.format(Text.buffer, 1, true);
            EffectSlots.addTextBuffer(MainCanvas.halfWidth, 40, Text.buffer, 0, 1, 8);
        }
    }

    /** Puts the score of a won stage among its three best. */
    static void record(int stage) {
        int[][] best = records[stage];
        for (int row = 0; row < 3; row++) {
            if (slotScore > best[row][0]) {
                for (int k = 2; k > row; k--) {
                    best[k][0] = best[k - 1][0];
                    best[k][1] = best[k - 1][1];
                }
                best[row][0] = slotScore;
                best[row][1] = slotExtra;
                return;
            }
        }
    }
}
