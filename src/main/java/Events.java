/** Stage events: their text and a beep. */
public final class Events {
    static void fire(int id) {
        EffectSlots.addText(MainCanvas.halfWidth, MainCanvas.halfHeight, Text.strings[id], 0, 0, 6);
        SoundPlayer.playBeep();
    }
}
