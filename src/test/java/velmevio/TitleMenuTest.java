package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 2: left and right move over the five title entries and wrap at both ends. */
public class TitleMenuTest {

    @Test
    public void arrowsCycleTheFiveEntries() throws Exception {
        GameCanvas game = startAtTitle();
        BattleScreen screen = game.battleScreen;
        assertEquals(0, screen.selection);
        press(-4);
        assertEquals(1, screen.selection);
        for (int i = 0; i < 4; i++) {
            press(54);
        }
        assertEquals(0, screen.selection);
        press(-3);
        assertEquals(4, screen.selection);
        assertEquals(0, screen.subState);
        assertEquals(2, game.cache.slot);
    }
}
