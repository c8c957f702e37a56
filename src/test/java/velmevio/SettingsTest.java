package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 6: music level and game speed change, are saved at once, and read back from the store. */
public class SettingsTest {

    @Test
    public void musicAndSpeedAreSavedAndReadBack() throws Exception {
        GameCanvas game = startAtTitle();
        BattleScreen screen = game.battleScreen;
        press(-4);
        press(-4);
        press(-5);
        assertEquals(2, screen.subState);
        // Music was switched off at the prompt: one step right turns it to level 1.
        press(-4);
        assertEquals(1, game.textDrawer.progress.musicLevel);
        press(-2);
        int speed = game.textDrawer.progress.width;
        press(-4);
        int newSpeed = (speed + 1) % 5;
        assertEquals(newSpeed, game.textDrawer.progress.width);
        press(-7);
        assertEquals(0, screen.subState);

        RecordHeader2 stored = new RecordHeader2();
        stored.fromBytes(new ResourceLoader().readRecord(0));
        assertEquals(1, stored.musicLevel);
        assertEquals(newSpeed, stored.width);
        // A restart loads the settings from the store, as the boot does.
        game.textDrawer.progress.musicLevel = 0;
        game.textDrawer.progress.width = 0;
        game.textDrawer.loadProgress();
        assertEquals(1, game.textDrawer.progress.musicLevel);
        assertEquals(newSpeed, game.textDrawer.progress.width);
    }
}
