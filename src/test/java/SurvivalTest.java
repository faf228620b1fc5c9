import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurvivalTest {
    @Test
    public void survivalStepsItsWavesFromOneRowTowardsTheNext() throws Exception {
        Emulator.toMenuWithoutHints();
        Emulator.set("Player2", "maxLevel", 0);
        Emulator.call("GridMenu", "select", 3);
        assertEquals(1, Emulator.getInt("Game", "mode"));
        // wave 1 is sequenceA's first row: level 40
        assertEquals(40, Emulator.getInt("FrameScheduler", "level"));
        // the next wave is the 7th: a fifth of the way from sequenceB's second row (level 40, rate 35)
        // towards sequenceA's (level 50, rate 30), every value in the same direction
        Emulator.set("FrameScheduler", "tick", 5);
        int frames = 0;
        // Runs frames until the wave counter moves on. The 1500-frame cap makes a wave that never
        // ends fail the checks below instead of hanging.
        while (Emulator.getInt("FrameScheduler", "tick") == 5 && frames++ < 1500) {
            Emulator.frame();
        }
        assertEquals(16, Emulator.getInt("Game", "state"));
        assertEquals(6, Emulator.getInt("FrameScheduler", "tick"));
        // 40 + (50 - 40) / 5 = 42 and 35 + (30 - 35) / 5 = 34.
        assertEquals(42, Emulator.getInt("FrameScheduler", "level"));
        assertEquals(34, Emulator.getInt("FrameScheduler", "rate"));
        assertEquals(0, Emulator.getInt("StageStats", "elapsed"));
        boolean shown = false;
        StringBuffer[] texts = (StringBuffer[]) Emulator.get("EffectSlots", "slotText");
        int[] types = (int[]) Emulator.get("EffectSlots", "slotType");
        // The banner may sit in any effect slot, so every slot is searched.
        for (int i = 0; i < texts.length; i++) {
            shown |= types[i] == 1 && texts[i].toString().equals("Wave 7");
        }
        assertTrue(shown);
    }
}
