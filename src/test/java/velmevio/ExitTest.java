package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 8: the exit entry asks for confirmation; the right soft key goes back, the left quits. */
public class ExitTest {

    @Test
    public void confirmationGoesBackOrQuits() throws Exception {
        GameCanvas game = startAtTitle();
        press(-3);
        press(-5);
        assertEquals(6, game.cache.slot);
        press(-7);
        assertEquals(2, game.cache.slot);
        press(-5);
        assertEquals(6, game.cache.slot);
        final Thread loop = game.gameThread;
        press(-6);
        assertTrue(game.stopRequested);
        waitFor("the game loop to end", new Condition() {
            public boolean holds() {
                return !loop.isAlive();
            }
        });
    }
}
