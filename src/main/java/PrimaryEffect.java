/*
 * Sprite effect of an EffectSlots slot: update counts slotTimer up and slotLife down each call,
 * and draw centres image slotOwner on slotX, slotY.
 */
import javax.microedition.lcdui.Graphics;

/** Sprite effect: an image that stays slotLife frames. */
public final class PrimaryEffect {
    static void update(int slot) {
        EffectSlots.slotTimer[slot]++;
        EffectSlots.slotLife[slot]--;
    }

    static void draw(Graphics g, int slot) {
        MainCanvas.drawImageRegion(g, EffectSlots.slotOwner[slot], EffectSlots.slotX[slot], EffectSlots.slotY[slot],
                Graphics.HCENTER | Graphics.VCENTER);
    }
}
