/*
 * Triggers the canvas's hide and show notifications by reflection, then checks the tune's Player
 * state and whether ChannelPool.levels still change between frames. The helpers fire a
 * notification, read the tune state and take a snapshot after some frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

/** The tunes start with the sound setting; hiding the game pauses play and tune, showing it resumes them. */
public class SoundTest {
    static void notify(String name) throws Exception {
        Object canvas = Emulator.get("MainCanvas", "instance");
        // getDeclaredMethod searches only the runtime class itself, not its superclasses, so
        // MainCanvas must declare hideNotify and showNotify; setAccessible lets them be invoked
        // even if they are protected.
        Method m = canvas.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(canvas);
    }

    static int tune() throws Exception {
        Player player = (Player) Emulator.get("SoundPlayer", "player");
        // A missing player counts as CLOSED, so having no tune and having a closed tune look the
        // same.
        return player == null ? Player.CLOSED : player.getState();
    }

    static int[] levels(int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            Emulator.frame();
        }
        // The array is cloned so that later frames cannot change the snapshot being compared.
        return ((int[]) Emulator.get("ChannelPool", "levels")).clone();
    }

    @Test
    public void hidingPausesStageAndTuneAndShowingResumesThem() throws Exception {
        Emulator.toMenuWithoutHints();
        // Cell 5 toggles the sound, so it is pressed once if sound is on, to start from silence.
        if ((Boolean) Emulator.get("Player2", "enabled")) {
            Emulator.call("GridMenu", "select", 5);
        }
        assertEquals(Player.CLOSED, tune());
        Emulator.call("GridMenu", "select", 5);
        assertEquals(Player.STARTED, tune());
        Emulator.call("GridMenu", "select", 0);
        assertEquals(Player.STARTED, tune());
        levels(20);
        // the first show after start only resumes play: the tune comes back from the next one
        for (int round = 0; round < 2; round++) {
            notify("hideNotify");
            assertEquals(Player.CLOSED, tune());
            int[] hidden = levels(1);
            assertEquals(24, Emulator.getInt("Game", "state"));
            // Five more frames while hidden leave the levels unchanged, which shows that play is
            // paused.
            assertArrayEquals(hidden, levels(5));
            notify("showNotify");
            assertEquals(round == 0 ? Player.CLOSED : Player.STARTED, tune());
            assertFalse(Arrays.equals(hidden, levels(2)));
            assertEquals(16, Emulator.getInt("Game", "state"));
        }
        assertEquals(Player.STARTED, tune());
        // -1 leaves the volume as it is
        Emulator.call("SoundPlayer", "setVolume", -1);
        Emulator.call("SoundPlayer", "setVolume", 1);
        Emulator.call("Game", "finish");
        Emulator.call("GridMenu", "select", 5);
        assertNull(Emulator.get("SoundPlayer", "player"));
    }
}
