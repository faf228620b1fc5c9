public final class BitClaimer
        implements Listener, Handler {
    static long pendingMask = 0;
    static long doneMask = 0;
    static int selectedIndex;

    static boolean claimFirstBit(boolean prompt) {
        boolean foundClaimSlot = false;
        if (pendingMask <= 0 || Game.state == 32 || Game.state == 24) {
            return foundClaimSlot;
        }

        int bit = ByteUtils.findSetBit(pendingMask, 0);

        while (bit != -1) {
            // When prompting, only bits flagged with 1 in the table are claimed
            boolean shouldNotify = prompt
                    && "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
                            .charAt(bit) == 1;

            // Without prompting, any pending bit is claimed
            boolean willNotNotify = !prompt;

            if (willNotNotify || shouldNotify) {
                // clear bit at index
                pendingMask &= ~(1L << bit);

                // set bit at index
                doneMask |= 1L << bit;

                selectedIndex = bit;

                // save to record
                SaveData.save(Records.claimRecord, true, false);
                Game.setState(32);
                foundClaimSlot = true;
                break;
            }

            // Get the index of the next set bit
            bit = ByteUtils.findSetBit(pendingMask, bit + 1);
        }
        return foundClaimSlot;
    }
}
