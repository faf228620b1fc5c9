/** Fills an EffectSlots slot. */
public final class EffectSpawner {
    /**
     * A sprite effect (no text) shows image type at x, y; a text effect takes its
     * position from the first two numbers, type and x.
     */
    static void spawn(int slot, int type, int x, int y, String text, StringBuffer buffer, int life, int flags, int health) {
        if (text == null && buffer == null) {
            EffectSlots.slotType[slot] = 0;
            EffectSlots.slotOwner[slot] = type;
            EffectSlots.slotX[slot] = x;
            EffectSlots.slotY[slot] = y;
        } else {
            EffectSlots.slotType[slot] = 1;
            EffectSlots.slotX[slot] = type;
            EffectSlots.slotY[slot] = x;
            EffectSlots.slotText[slot].setLength(0);
            EffectSlots.slotText[slot].append(text != null ? text : buffer.toString());
        }
        EffectSlots.slotLife[slot] = life;
        EffectSlots.slotFlag[slot] = flags;
        EffectSlots.slotHealth[slot] = health;
        EffectSlots.slotTimer[slot] = 0;
        EffectSlots.activeCount++;
    }
}
