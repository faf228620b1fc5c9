public final class GameTimer implements Listener, Handler, Renderable {
    // Step counter, used as the table selector in the lookups.
    static int stage;

    // Countdown that is reloaded with 20 each time it reaches zero in tick().
    static int timerA;

    public static int timerB;

    public static int timerC;

    // Set once the topic's hint has been queued so it is not queued again.
    static boolean hintQueued;

    static int lookupFlags(int timer, int kind) {
        if (kind == 0) {
            return (short) "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".charAt(timer);
        }
        if (kind == 1) {
            return (short) "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\uffff".charAt(timer);
        }
        if (kind == 2) {
            return (short) "\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff".charAt(timer);
        }
        if (kind == 3) {
            return (short) "\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff".charAt(timer);
        }
        return -1;
    }

    static int lookupMask(int timer, int kind) {
        if (kind == 0) {
            return (short) "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".charAt(timer);
        }
        if (kind == 1) {
            return (short) "\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff".charAt(timer);
        }
        if (kind == 2) {
            return (short) "\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff".charAt(timer);
        }
        if (kind == 3) {
            return (short) "\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff".charAt(timer);
        }
        return -1;
    }

    // Counts timerA down; each time it reaches zero it is reloaded with 20 and the
    // next step is looked up. Returns true when that lookup yields -1.
    static boolean tick() {
        if (--timerA == 0) {
            timerA = 20;
            int values;
            if (InputState.mode == 8) {
                stage++;
                if (lookupFlags(InputState.selection, stage) == -1) {
                    values = 0;
                } else {
                    GameLogic.runAction(41);
                    values = 1;
                }
            } else {
                stage++;
                if (lookupMask(InputState.selection, stage) == -1) {
                    values = 0;
                } else {
                    GameLogic.runAction(43);
                    values = 1;
                }
            }
            if (values == 0) {
                return true;
            }
        }
        return false;
    }

    // In mode 7, once tick() runs out, queues the hint for the current selection
    // or moves on to the next step.
    static void advanceStage() {
        if (InputState.mode != 7 || !tick()) {
            return;
        }
        if (!hintQueued && InputState.selection == 0) {
            hintQueued = true;
            HintTrigger.queueHint(17);
            timerA = 4;
            return;
        }
        if (!hintQueued && InputState.selection == 1) {
            hintQueued = true;
            HintTrigger.queueHint(18);
            timerA = 4;
            return;
        }
        if (!hintQueued && InputState.selection == 2) {
            hintQueued = true;
            HintTrigger.queueHint(19);
            timerA = 4;
            return;
        }
        if (!hintQueued && InputState.selection == 3) {
            hintQueued = true;
            HintTrigger.queueHint(20);
            timerA = 4;
            return;
        }
        if (!hintQueued && InputState.selection == 4) {
            hintQueued = true;
            HintTrigger.queueHint(21);
            timerA = 4;
            return;
        }
        if (!hintQueued && InputState.selection == 5) {
            hintQueued = true;
            HintTrigger.queueHint(22);
            timerA = 4;
            return;
        }
        if (InputState.selection != 7) {
            GameLogic.nextStep();
            return;
        }
        Player2.setState(7);
    }

    // Puts the player state and the input state back to 0.
    static void reset() {
        Player2.setState(0);
        InputState.reset(0);
    }
}
