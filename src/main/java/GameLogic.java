/** The tutorial: a demo shooter plays stage 1 and each topic ends with its hint. */
public final class GameLogic implements Handler {
    /**
     * specialMode keeps a won tutorial stage out of the all-time total and the records, and stops
     * it unlocking the next stage.
     */
    static boolean specialMode;
    /** -1 while the tutorial's own view is shown. */
    static int specialType;
    /** Last topic reached; saved. */
    static int progress;

    static void start() {
        Game.startStage(0, 0);
        InputState.reset(7);
        Player2.mode = 4;
        specialMode = true;
        specialType = -1;
        SpecialView.ready = true;
        restartScript();
    }

    private static void restartScript() {
        GameTimer.stage = -1;
        GameTimer.timerA = 20;
        GameTimer.hintQueued = false;
    }

    /** 41 fires the demo shooter; 43 turns it to a ball of its colour, then lets it fire. */
    static void runAction(int action) {
        if (action == 41) {
            Projectiles.fire();
        } else if (action == 43) {
            int target = -1;
            // Takes the lowest-index ball of the shot's colour, not the nearest one.
            for (int i = 0; i < 150 && target == -1; i++) {
                if (ChannelPool.active[i] && ChannelPool.levels[i] > 0 && ChannelPool.group[i] == Projectiles.color) {
                    target = i;
                }
            }
            if (target != -1) {
                // When no ball has that colour, the aim stays as it is, but the turn and fire
                // still run.
                Projectiles.angle = FixedMath.atan2(FixedMath.toFixed(ChannelPool.offsetY[target] - Projectiles.Y),
                        FixedMath.toFixed(ChannelPool.offsetX[target] - Projectiles.X));
            }
            Animator.mode = 1;
            InputState.mode = 8;
        }
    }

    static void nextStep() {
        InputState.selection++;
        // progress never goes down when a topic is replayed.
        progress = Math.max(progress, InputState.selection);
        restartScript();
    }

    /** In mode 8 the fire script runs, then the topic's turn script goes on. */
    static void update() {
        if (InputState.mode == 8 && GameTimer.tick()) {
            InputState.mode = 7;
        }
    }
}
