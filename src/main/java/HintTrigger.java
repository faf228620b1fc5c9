// Queues hints when certain game conditions hold.
public final class HintTrigger implements Listener, Handler {
    static boolean initialized = false;

    // Each bit N of the pending and done masks stands for hint N.

    static void queueStartHints() {
        if (Player2.phase == 0 && Player2.subPhase == 0) {
            queueHint(0);
        }
        if (Player2.phase == 1) {
            queueHint(16);
        }
        if (Player2.subPhase == 2) {
            queueHint(2);
        }
        if (Animator.mode == 1 && !InputState.hintsDisabled) {
            queueHint(3);
        }
        if (Animator.running) {
            queueHint(4);
        }
    }

    static void queueLateHints() {
        // Fires once more than half of FrameScheduler.targetTime has elapsed in phase 0.
        if (Player2.phase == 0 && !InputState.hintsDisabled && StageStats.elapsed > FrameScheduler.targetTime / 2) {
            queueHint(6);
        }
        if (Controller.isTriggered() && Player2.phase == 0 && !InputState.hintsDisabled) {
            queueHint(7);
        }
    }

    static void queueHint(int tooltipId) {
        // While hints are disabled, only ids 17 to 22 in Player2.mode 4 get through; for mode 4
        // and id 18 the id-18 clause is false, so the return is skipped.
        if ((Player2.mode != 4 || tooltipId != 17) && (Player2.mode != 4 || tooltipId != 18)
                && (Player2.mode != 4 || tooltipId != 19) && (Player2.mode != 4 || tooltipId != 20)
                && (Player2.mode != 4 || tooltipId != 21) && (Player2.mode != 4 || tooltipId != 22)
                && InputState.hintsDisabled) {
            return;
        }

        // Ids share bits modulo 64, since a long shift uses only the low six bits; a hint already
        // pending is not queued twice.
        if ((BitClaimer.pendingMask & (1L << tooltipId)) != 0) {
            return;
        }

        // Skip if the hint has already been shown
        long doneBit = 1L << tooltipId;
        // A hint marked in BitClaimer.doneMask is never queued again.
        if ((BitClaimer.doneMask & doneBit) != 0) {
            return;
        }

        // Add to pending
        BitClaimer.pendingMask |= 1L << tooltipId;
    }
}
