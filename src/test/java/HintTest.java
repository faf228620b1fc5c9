/*
 * Tests BitClaimer's two 64-bit masks, pendingMask for queued hints and doneMask for hints already
 * shown, as driven by HintTrigger.queueHint, the game loop and SaveData. Each test starts at the
 * menu with both masks zeroed, so bit n stands for hint n alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Hints are queued once, claimed once and kept as done; the tutorial plays its topics. */
public class HintTest {
    @Before
    public void toMenu() throws Exception {
        Emulator.startToMenu();
        Emulator.call("Game", "finish");
        Emulator.set("BitClaimer", "pendingMask", 0L);
        Emulator.set("BitClaimer", "doneMask", 0L);
    }

    static long pending() throws Exception {
        return (Long) Emulator.get("BitClaimer", "pendingMask");
    }

    @Test
    public void aHintIsShownOnceAndStaysDoneAcrossASave() throws Exception {
        Emulator.set("InputState", "hintsDisabled", Boolean.FALSE);
        Emulator.call("GridMenu", "select", 0);
        // Starting stage 0 with hints on already queues hint 0, and queuing it again leaves the
        // mask at 1.
        assertEquals(1L, pending());
        Emulator.call("HintTrigger", "queueHint", 0);
        assertEquals(1L, pending());
        // One frame claims the bit: state becomes 32 with hint 0 selected, and its pending bit is
        // cleared.
        Emulator.frame();
        assertEquals(32, Emulator.getInt("Game", "state"));
        assertEquals(0, Emulator.getInt("BitClaimer", "selectedIndex"));
        assertEquals(0L, pending());
        // Key 53 closes the hint and returns state to 16; a later queueHint(0) adds nothing
        // because the hint is done.
        Emulator.call("KeyInput", "pressKey", 53);
        Emulator.frame();
        assertEquals(16, Emulator.getInt("Game", "state"));
        Emulator.call("HintTrigger", "queueHint", 0);
        assertEquals(0L, pending());
        // doneMask is zeroed between write and load, so the 1 read back can only come from the
        // save.
        Emulator.call("SaveData", "write");
        Emulator.set("BitClaimer", "doneMask", 0L);
        Emulator.call("SaveData", "load");
        assertEquals(1L, Emulator.get("BitClaimer", "doneMask"));
    }

    @Test
    public void withHintsOffOnlyTheTutorialsHintsCome() throws Exception {
        Emulator.set("InputState", "hintsDisabled", Boolean.TRUE);
        Emulator.call("GridMenu", "select", 0);
        // With hints off, hint 6 is dropped, but with Player2.mode at 4 hint 17 is still queued.
        Emulator.call("HintTrigger", "queueHint", 6);
        assertEquals(0L, pending());
        Emulator.set("Player2", "mode", 4);
        Emulator.call("HintTrigger", "queueHint", 17);
        assertEquals(1L << 17, pending());
    }

    @Test
    public void theTutorialPlaysItsTopicsAndReturnsToTheMenu() throws Exception {
        Emulator.set("InputState", "hintsDisabled", Boolean.TRUE);
        Emulator.call("GridMenu", "select", 4);
        assertTrue((Boolean) Emulator.get("GameLogic", "specialMode"));
        List<Integer> hints = new ArrayList<Integer>();
        int shots = 0;
        // Each frame spent in state 32 records the selected hint and answers it with key 53. A
        // shot is counted when flying turns from false to true across a frame. The loop stops back
        // at the menu or after 3000 frames.
        for (int i = 0; i < 3000 && Emulator.getInt("Game", "state") != 1; i++) {
            if (Emulator.getInt("Game", "state") == 32) {
                hints.add(Emulator.getInt("BitClaimer", "selectedIndex"));
                Emulator.call("KeyInput", "pressKey", 53);
            }
            boolean flying = (Boolean) Emulator.get("Projectiles", "flying");
            Emulator.frame();
            if (!flying && (Boolean) Emulator.get("Projectiles", "flying")) {
                shots++;
            }
        }
        assertEquals(1, Emulator.getInt("Game", "state"));
        // The tutorial shows hints 17 to 22 in order and ends with progress 7 after seven shots.
        assertEquals(Arrays.asList(17, 18, 19, 20, 21, 22), hints);
        assertEquals(7, Emulator.getInt("GameLogic", "progress"));
        assertEquals(7, shots);
    }
}
