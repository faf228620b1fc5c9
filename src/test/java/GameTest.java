/*
 * Starts Game on the emulated device and checks two pixels of the screen painted while it was
 * loading. It then lets the game reach the menu and checks that state is 1 and
 * ScreenRenderer.started is true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest {
    @Test
    public void startsOnTheDeviceAndPaintsItsLoadingScreen() throws Exception {
        Emulator.start();
        assertEquals("Game", Emulator.game.getClass().getName());
        // painted while loading: the ball images take a frame each, so loading lasts seconds
        Image screen = Emulator.loadingScreen;
        assertNotNull(screen);
        assertEquals(0x000020, Emulator.pixel(screen, 2, 2));
        assertEquals(0x404060, Emulator.pixel(screen, 13, 112));
        Emulator.startToMenu();
        assertEquals(1, Emulator.getInt("Game", "state"));
        assertTrue((Boolean) Emulator.get("ScreenRenderer", "started"));
    }
}
