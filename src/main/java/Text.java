/** The game's texts and a formatter that puts numbers in for "%0", "%1"... */
public final class Text implements Handler {
    /**
     * Callers use fixed indices, such as 12 for the stage label and 21 to 23 for score popups; the
     * empty entries keep every later index in its place.
     */
    static String[] strings = {
        "Select", "Exit", "Back", "Continue", "Menu", "Locked", "Survival", "Tutorial", "Sound", "Hints",
        "On", "Off", "Stage %0", "Score %0", "Combo!", "Combo x2", "Combo x3", "Super combo!", "Stage clear!", "Game over",
        "Wave %0", "%0", "Long shot %0", "Clear bonus %0",
        // 24 + hint id
        "Shoot balls into the chain: three of a colour vanish.", "", "Survival: the chain never ends. Hold out!",
        "Turn the shooter with 4 and 6.", "Your ball is on its way.", "Matches that close a gap make combos.",
        "Half time: clear the chain before it reaches the hole.", "Fire with 5.", "", "", "", "", "", "", "", "",
        "Stage 2: the chain runs under a bridge and through a tunnel.",
        "Tutorial 1: watch the shooter turn.", "Tutorial 2: aim where a colour repeats.",
        "Tutorial 3: two of a colour and one more.", "Tutorial 4: near the hole the chain slows.",
        "Tutorial 5: a marked ball takes its whole colour with it.", "Tutorial 6: clear the chain to win.",
        "Time up!"
    };
    /**
     * format reads args[0] to args[count - 1], so callers fill them just before each call.
     */
    static int[] args = new int[4];
    /**
     * Shared scratch buffer: each user empties it with setLength(0) first, and the next user
     * overwrites it.
     */
    static StringBuffer buffer = new StringBuffer(64);

    /**
     * Replaces "%0" to "%(count-1)" in buffer with args; with sign, a positive
     * number gets a "+".
     */
    static void format(StringBuffer text, int count, boolean sign) {
        // The length is re-read on each pass because replacements change it; stopping one short
        // keeps charAt(i + 1) in range.
        for (int i = 0; i < text.length() - 1; i++) {
            // Only one-digit placeholders below count are replaced; any other "%x" is left as it
            // is.
            int arg = text.charAt(i + 1) - '0';
            if (text.charAt(i) == '%' && arg >= 0 && arg < count) {
                String value = (sign && args[arg] > 0 ? "+" : "") + args[arg];
                text.delete(i, i + 2);
                text.insert(i, value);
                // Jumps past the inserted value so its digits aren't rescanned. "Score %0" with
                // args[0] 120 and sign becomes "Score +120"; zero and negative numbers get no "+".
                i += value.length() - 1;
            }
        }
    }
}
