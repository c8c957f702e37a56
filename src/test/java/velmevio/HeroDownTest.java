package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 13: a hero struck down with a life left gets the revive notice (stage 5) and plays on with
 * full health; without one the game-over stage 1 plays out, and fire at its end saves and returns
 * to the title.
 */
public class HeroDownTest {

    @Test
    public void reviveNoticeThenGameOverBackToTitle() throws Exception {
        final GameCanvas game = start();
        game.textDrawer.options.stage = 38;
        game.textDrawer.options.lives = 1;
        game.textDrawer.saveOptions();
        press(-7);
        passSplash();
        waitForTitle();
        press(-5);
        press(-5);
        waitForSlot(3);
        NewGameTest.fireUntil(28);
        final BattleScreen screen = game.battleScreen;
        FrameContext hero = game.actionHandler.currentActor;

        strikeDown(hero);
        assertEquals(5, screen.state.screenMode);
        assertEquals(0, game.textDrawer.options.lives);
        assertEquals(hero.maxHp, hero.hp);
        press(-5);
        assertEquals(0, screen.state.screenMode);

        strikeDown(hero);
        assertEquals(1, screen.state.screenMode);
        waitFor("the game-over animation to settle", new Condition() {
            public boolean holds() {
                return screen.state.gameOverStep == 1 && screen.state.stepTicks == 0 && screen.state.transitionFrames == 0;
            }
        });
        press(-5);
        waitForTitle();
        assertEquals(hero.maxHp * 80 / 100, ResourceLoader.readUnsigned(game.resourceLoader.readRecord(4), 0, 4));
    }

    /** Keeps the hero at one hit point and walks it up to the nearest enemy until it falls. */
    static void strikeDown(FrameContext hero) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (game.battleScreen.state.screenMode == 0) {
            assertTrue("the hero is never struck down", System.currentTimeMillis() < end && game.gameThread.isAlive());
            if (hero.hp > 1) {
                hero.hp = 1;
            }
            int d = NewGameTest.nearestEnemy();
            int x = hero.pixelPos.first;
            if (d > 16 || d < -16) {
                hold(d > 0 ? -4 : -3, 100);
                if (x == hero.pixelPos.first) {
                    press(d > 0 ? 51 : 49);
                }
            } else {
                waitFrames(5);
            }
        }
    }
}
