package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 14: leaving the results of the last stage (37) plays the ending (stage 4) with the texts of
 * dat entry 0; once it has run, fire returns to the title.
 */
public class EndingTest {

    @Test
    public void lastStageLeadsToTheEndingAndBackToTheTitle() throws Exception {
        final GameCanvas game = start();
        NewGameTest.throughTutorial();
        press(-7);
        waitForSlot(5);
        press(-1);
        press(-5);
        waitForTitle();
        // A saved game standing on the last node.
        game.textDrawer.options.stage = 37;
        game.textDrawer.saveOptions();
        press(-5);
        press(-5);
        WorldMapTest.waitForMap(game);
        press(-5);
        waitForSlot(3);
        assertEquals(37, game.textDrawer.options.stage);
        waitFrames(20);
        NewGameTest.fight();
        NewGameTest.walkOn();
        NewGameTest.fight();
        NewGameTest.walkOn();
        final BattleScreen screen = game.battleScreen;
        for (int i = 0; i < 10 && screen.state.screenMode == 2; i++) {
            press(-5);
        }
        press(-7);
        press(-5);
        assertEquals(4, screen.state.screenMode);
        byte[] texts = game.resourceLoader.loadDatEntry(0);
        int at = 2;
        for (int i = 0; i < 5; i++) {
            int len = ResourceLoader.readUnsigned(texts, at, 2);
            assertEquals(ResourceLoader.readString(texts, at + 2, len), screen.dialogLines[i]);
            at += 2 + len;
        }
        // The texts play out (about 800 frames) before fire is taken.
        long end = System.currentTimeMillis() + 90000;
        while (game.phase != 7) {
            assertTrue("the ending never finishes", System.currentTimeMillis() < end && game.gameThread.isAlive());
            Thread.sleep(200);
        }
        press(-5);
        waitForTitle();
    }
}
