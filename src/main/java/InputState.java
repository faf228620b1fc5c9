/** Turns the keys into the shooter's moves; mode 7 and 8 are the tutorial's demo. */
public final class InputState implements Handler {
    /**
     * Any nonzero mode, such as the tutorial demo's 7 and 8, stops poll from reading moves.
     */
    static int mode;
    /** Tutorial topic. */
    static int selection;
    static boolean blocked;
    static boolean hintsDisabled;

    static void poll() {
        Controller.pressed = KeyInput.takePressedKeys();
        // Checked before the block below, so this key ends the game even while input is blocked or
        // a demo runs.
        if ((Controller.pressed & 0x800000) != 0) {
            Game.finish();
        }
        if (blocked || mode != 0) {
            // Zeroing pressed keeps Controller.isTriggered false for everything else that reads it
            // this frame.
            Controller.pressed = 0;
            return;
        }
        int held = KeyInput.getKeyState();
        Animator.mode = 0;
        if ((held & 0x1000) != 0) {
            Projectiles.turn(-1);
        }
        if ((held & 0x2000) != 0) {
            Projectiles.turn(1);
        }
        if (Controller.isTriggered()) {
            Projectiles.fire();
        }
    }

    /**
     * selection restarts at 0, so the tutorial caption reads 1/8.
     */
    static void reset(int newMode) {
        mode = newMode;
        selection = 0;
        blocked = false;
    }
}
