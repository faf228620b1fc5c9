/*
 * Drives the menu through the Emulator's reflective calls and field access: each test reaches the
 * menu, then steps the cursor, maps key codes to masks, or writes the save and reads it back.
 * Fields such as Player2.unlocked are changed through the arrays that Emulator.get returns, and
 * the save test reads those same arrays after load, so it relies on them being the game's live
 * arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The menu's cursor and keys, and the save. */
public class MenuTest {
    @Before
    public void toMenu() throws Exception {
        Emulator.startToMenu();
        Emulator.call("Game", "finish");
    }

    /**
     * Calls CursorNavigator.moveCursor once per step; in these tests direction 0 moves towards row
     * 0, 1 moves down, and 2 and 3 move sideways.
     */
    static void move(int direction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Emulator.call("CursorNavigator", "moveCursor", direction, false, false);
        }
    }

    @Test
    public void theCursorScrollsAtTheEdgesAndStaysOnACell() throws Exception {
        move(0, 4);
        move(2, 2);
        assertEquals(0, Emulator.getInt("GridMenu", "topRow"));
        // The first step down keeps topRow at 0 and the second scrolls it to 1, so scrolling
        // starts only on the second step down.
        move(1, 1);
        assertEquals(0, Emulator.getInt("GridMenu", "topRow"));
        move(1, 1);
        assertEquals(1, Emulator.getInt("GridMenu", "topRow"));
        move(3, 1);
        // Five steps down from row 2 end on row 3 with topRow 2, so steps past the last row leave
        // the cursor where it is.
        move(1, 5);
        assertEquals(3, Emulator.getInt("GridMenu", "row"));
        assertEquals(2, Emulator.getInt("GridMenu", "topRow"));
        // the last row has one cell: the cursor moves onto it
        assertEquals(6, Emulator.getInt("GridMenu", "selectedIndex"));
        move(0, 3);
        assertEquals(0, Emulator.getInt("GridMenu", "topRow"));
        assertEquals(0, Emulator.getInt("GridMenu", "selectedIndex"));
    }

    static int mask(int key) throws Exception {
        return (Integer) Emulator.call("KeyInput", "keyToMask", key);
    }

    @Test
    public void keysBecomeMasksAndAnUnboundSoftKeyIsDropped() throws Exception {
        // Digit keys map to 1 shifted left by the digit, '2' and '5' each carry one extra bit, and
        // '*' maps to bit 10.
        assertEquals(1 << 3, mask('3'));
        assertEquals(1 << 2 | 0x4000, mask('2'));
        assertEquals(1 << 5 | 0x10000, mask('5'));
        assertEquals(1 << 10, mask('*'));
        assertEquals(0x1000, mask(-3));
        // The soft keys -6 and -7 are mapped only after GridMenu.refresh, since their masks depend
        // on the menu's current commands.
        Emulator.call("GridMenu", "refresh");
        assertEquals(0x400000, mask(-6));
        assertEquals(0x800000, mask(-7));
        // on a locked stage the left soft key has no command
        ((boolean[]) Emulator.get("Player2", "unlocked"))[1] = false;
        move(3, 1);
        assertEquals(0, mask(-6));
        Emulator.call("GridMenu", "select", 1);
        // Selecting cell 1 while its stage is locked leaves Game.state at 1, the menu state that
        // the play tests also return to.
        assertEquals(1, Emulator.getInt("Game", "state"));
        // of two held keys, only the one let go is released
        Emulator.call("KeyInput", "pressKey", (int) '4');
        Emulator.call("KeyInput", "pressKey", (int) '6');
        Emulator.call("KeyInput", "releaseKey", (int) '4');
        assertEquals(mask('4'), Emulator.call("KeyInput", "takeReleasedKeys"));
        // Key '6' is still held at this point, so the key state is cleared before the test ends.
        Emulator.call("KeyInput", "clearKeys");
    }

    @Test
    public void theSaveComesBackFromTheRecordStore() throws Exception {
        boolean[] unlocked = (boolean[]) Emulator.get("Player2", "unlocked");
        int[][][] records = (int[][][]) Emulator.get("Level", "records");
        unlocked[2] = true;
        records[1][0][0] = 777;
        Emulator.set("Player2", "enabled", Boolean.TRUE);
        Emulator.set("Counters", "total", 4321);
        Emulator.set("BitClaimer", "doneMask", 1L << 18);
        // Saving with slot -1 and then calling write stores the values; they are then zeroed, so
        // load has something to restore.
        Emulator.call("SaveData", "save", -1, true, false);
        Emulator.call("SaveData", "write");
        unlocked[2] = false;
        records[1][0][0] = 0;
        Emulator.set("Player2", "enabled", Boolean.FALSE);
        Emulator.set("Counters", "total", 0);
        Emulator.set("BitClaimer", "doneMask", 0L);
        assertTrue((Boolean) Emulator.call("SaveData", "load"));
        assertTrue(unlocked[2]);
        assertEquals(777, records[1][0][0]);
        assertTrue((Boolean) Emulator.get("Player2", "enabled"));
        assertEquals(4321, Emulator.getInt("Counters", "total"));
        // The expected value is boxed as a Long, so this holds only while doneMask is a long
        // field.
        assertEquals(1L << 18, Emulator.get("BitClaimer", "doneMask"));
        // a stage's own score comes back from its slot
        Emulator.set("Level", "slotScore", 55);
        Emulator.call("SaveData", "save", 1, false, false);
        Emulator.set("Level", "slotScore", 0);
        Emulator.call("SaveData", "restore", 1, false);
        assertEquals(55, Emulator.getInt("Level", "slotScore"));
    }

    @Test
    public void aNewSaveOpensOnlyTheFirstStageWithSoundOff() throws Exception {
        Emulator.call("SaveData", "reset");
        boolean[] unlocked = (boolean[]) Emulator.get("Player2", "unlocked");
        assertTrue(unlocked[0]);
        assertFalse(unlocked[1] || unlocked[2]);
        assertFalse((Boolean) Emulator.get("Player2", "enabled"));
    }
}
