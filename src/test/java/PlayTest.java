/*
 * Plays stage 0 from the menu and follows Game.state, which these tests expect to be 16 during
 * play, 6 after an idle stage is lost, 2 after a win and 1 back at the menu. Each wait loop is
 * capped, so a stuck state ends the loop and the next assert fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    @Before
    public void toMenu() throws Exception {
        Emulator.toMenuWithoutHints();
    }

    @Test
    public void aStageLeftAloneIsLostAndReturnsToTheMenu() throws Exception {
        Emulator.call("GridMenu", "select", 0);
        assertEquals(16, Emulator.getInt("Game", "state"));
        int frames = 0;
        while (Emulator.getInt("Game", "state") == 16 && frames++ < 3000) {
            Emulator.frame();
        }
        assertEquals(6, Emulator.getInt("Game", "state"));
        System.out.println("lost after " + frames);
        // frames keeps counting from the first loop, so the loss screen gets only what remains of
        // the 4000 frames.
        while (Emulator.getInt("Game", "state") == 6 && frames++ < 4000) {
            Emulator.frame();
        }
        assertEquals(1, Emulator.getInt("Game", "state"));
    }

    @Test
    public void aStagePlayedThroughIsWonAndOpensTheNext() throws Exception {
        Emulator.call("GridMenu", "select", 0);
        int frames = 0;
        while (Emulator.getInt("Game", "state") == 16 && frames++ < 4000) {
            Bot.play();
        }
        System.out.println("state " + Emulator.getInt("Game", "state") + " after " + frames + " score " + Emulator.getInt("Level", "slotScore"));
        assertEquals(2, Emulator.getInt("Game", "state"));
        assertTrue(((boolean[]) Emulator.get("Player2", "unlocked"))[1]);
    }
}
