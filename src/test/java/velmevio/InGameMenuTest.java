package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 11: in play the right soft key opens the in-game menu (slot 5); its entries go back to play,
 * save the game, and go back to the title, and the soft key itself returns to play.
 */
public class InGameMenuTest {

    @Test
    public void eachEntryDoesItsWorkAndReturns() throws Exception {
        final GameCanvas game = start();
        NewGameTest.intoTutorial();
        NewGameTest.fireUntil(28);
        ResourceLoader store = game.resourceLoader;
        store.saveRecord(3, new byte[0]);
        assertNull(store.readRecord(3));

        press(-7);
        waitForSlot(5);
        assertEquals(0, game.characterStats.cursor);
        press(-7);
        waitForSlot(3);

        // Back to play.
        press(-7);
        waitForSlot(5);
        press(-5);
        waitForSlot(3);

        // Save: the hero's records and the progress.
        game.actionHandler.currentActor.hp = 1234;
        press(-7);
        waitForSlot(5);
        press(-2);
        assertEquals(1, game.characterStats.cursor);
        press(-5);
        waitForSlot(3);
        assertEquals(1234, ResourceLoader.readUnsigned(store.readRecord(4), 0, 4));
        SaveData2 hero = new SaveData2();
        hero.deserialize(store.readRecord(3));
        assertEquals(2000, hero.maxEnergy);
        SaveData saved = new SaveData();
        saved.deserialize(store.readRecord(1));
        assertEquals(38, saved.stage);

        // Up from the first entry wraps to the last: back to the title.
        press(-7);
        waitForSlot(5);
        press(-1);
        assertEquals(2, game.characterStats.cursor);
        press(-5);
        waitForTitle();
    }
}
