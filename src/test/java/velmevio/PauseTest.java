/*
 * Calls hideNotify directly as the platform would on an interruption. Each assert reads the canvas
 * pause flag and the cache's active flag. The menu selection shows whether a key press got
 * through.
 */
package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 15: a system interruption pauses the game behind the hint; only fire resumes it. */
public class PauseTest {

    @Test
    public void interruptionShowsTheHintAndFireResumes() throws Exception {
        GameCanvas game = startAtTitle();
        game.hideNotify();
        assertTrue(game.paused);
        assertFalse(game.cache.active);
        // While paused, -4 is swallowed and the selection stays 0. The same press after fire moves
        // it to 1.
        press(-4);
        assertTrue(game.paused);
        assertEquals(0, game.battleScreen.selection);
        press(-5);
        assertFalse(game.paused);
        assertTrue(game.cache.active);
        press(-4);
        assertEquals(1, game.battleScreen.selection);
    }
}
