package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 7: the about entry shows the credits and the right soft key goes back. */
public class AboutTest {

    @Test
    public void creditsOpenAndGoBack() throws Exception {
        GameCanvas game = startAtTitle();
        BattleScreen screen = game.battleScreen;
        press(-3);
        press(-3);
        press(-5);
        assertEquals(3, screen.subState);
        Thread.sleep(300);
        press(-7);
        assertEquals(0, screen.subState);
        assertEquals(2, game.cache.slot);
    }
}
