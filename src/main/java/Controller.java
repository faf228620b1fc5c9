/** Keys pressed in the current frame. */
public final class Controller {
    static int pressed;

    /** Fire was pressed this frame. */
    static boolean isTriggered() {
        return (pressed & 0x10000) != 0;
    }
}
