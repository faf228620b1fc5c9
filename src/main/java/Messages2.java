/** The chain's short messages: 14 to 17 combo steps, 18 a lone ball, 19 and 20 a gap closing, 129 the chain slowing. */
public final class Messages2 {
    static void show(int id) {
        if (id >= 14 && id <= 17) {
            EffectSlots.addText(MainCanvas.halfWidth, 30, Text.strings[id], 0, 1, 5);
        }
        SoundPlayer.playBeep();
    }
}
