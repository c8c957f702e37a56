package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 4: a saved game offers Continue; a save made in the tutorial continues in stage 38. */
public class ContinueTest {

    @Test
    public void continueFromTheTutorialSaveReentersStage38() throws Exception {
        final GameCanvas game = start();
        game.textDrawer.options.stage = 38;
        game.textDrawer.saveOptions();
        press(-7);
        passSplash();
        waitForTitle();
        press(-5);
        // With a save the dialog starts on Continue.
        assertEquals(1, game.battleScreen.dialogMode);
        assertEquals(0, game.battleScreen.choiceIndex);
        press(-5);
        waitForSlot(3);
        assertEquals(38, game.textDrawer.options.stage);
    }
}
