/** Pops of removed balls and the score they bring. */
public final class Effects {
    /**
     * Scatters particles of the ball's group at that ball's offset position.
     */
    static void markActor(int idx) {
        ParticleEffect.scatter(ChannelPool.group[idx], ChannelPool.offsetX[idx], ChannelPool.offsetY[idx], 3, 3, 1, 5);
    }

    /**
     * Adds size to the stage score and floats it as signed text: size 120 shows "+120", or "Long
     * shot +120" when bonus is set, which also adds sprite 225 ten pixels higher.
     */
    static void showReward(int size, int x, int y, boolean bonus, int group) {
        Level.slotScore += size;
        Text.buffer.setLength(0);
        Text.buffer.append(Text.strings[bonus ? 22 : 21]);
        Text.args[0] = size;
        Text.format(Text.buffer, 1, true);
        EffectSlots.addTextBuffer(x, y, Text.buffer, 0, 1, 4);
        if (bonus) {
            EffectSlots.addSprite(225, x, y - 10, 12, 0, 0);
        }
        ParticleEffect.jitter(5 + group, x, y, 8, 4);
    }
}
