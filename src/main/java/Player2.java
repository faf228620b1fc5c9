/** The player's progress and the kind of stage being played. */
public final class Player2 implements Handler {
    static boolean[] unlocked = new boolean[Levels.COUNT];
    static boolean[] completed = new boolean[Levels.COUNT];
    static int level;
    static int maxLevel;
    static int currentLevel;
    /** Sound on. */
    static boolean enabled;
    /** Stage index, for the hints. */
    static int phase;
    /** 2 in survival. */
    static int subPhase;
    /** 4 in the tutorial. */
    static int mode;
    /** 7 once the tutorial has shown its last topic. */
    static int state;

    static void setState(int s) {
        state = s;
    }
}
