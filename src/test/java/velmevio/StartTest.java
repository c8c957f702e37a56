package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 1: the music prompt, the boot and the splash lead to the title menu. */
public class StartTest {

    @Test
    public void musicPromptBootsThroughSplashToTitle() throws Exception {
        GameCanvas game = start();
        assertEquals(7, game.cache.slot);
        press(-6);
        // Music on sets level 3; the boot writes the settings and hands over to the splash.
        waitForSlot(1);
        assertEquals(3, game.textDrawer.progress.musicLevel);
        assertEquals(3, readSettings().musicLevel);
        passSplash();
        waitForSlot(2);
    }

    static RecordHeader2 readSettings() {
        RecordHeader2 settings = new RecordHeader2();
        settings.fromBytes(new ResourceLoader().readRecord(0));
        return settings;
    }
}
