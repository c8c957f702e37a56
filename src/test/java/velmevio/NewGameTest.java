package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 3: a new game warns that the game is reset, offers the tutorial (the story start is gated
 * and returns to the confirm), and plays the tutorial stage 38: its dialogue advances with fire and
 * its end (command 44) saves a fresh hero and enters stage 0. Also holds the play helpers the other
 * job tests share.
 */
public class NewGameTest {

    @Test
    public void resetWarningThenTutorialWhoseEndEntersStage0() throws Exception {
        final GameCanvas game = startAtTitle();
        game.achievementTracker.counters.unlocked[3] = true;
        press(-5);
        assertEquals(1, game.battleScreen.dialogMode);
        press(-5);
        // The reset warning, on its second choice (no tutorial).
        assertEquals(2, game.battleScreen.dialogMode);
        assertEquals(1, game.battleScreen.choiceIndex);
        press(-5);
        assertEquals(1, game.battleScreen.dialogMode);
        assertEquals(2, game.cache.slot);
        press(-5);
        press(-3);
        press(-5);
        waitForSlot(3);
        assertEquals(38, game.textDrawer.options.stage);
        assertFalse(game.achievementTracker.counters.unlocked[3]);
        SaveData saved = new SaveData();
        saved.deserialize(game.resourceLoader.readRecord(1));
        assertEquals(38, saved.stage);

        // The first line; fire completes it, then moves on to the second.
        waitForCommand(20);
        // It wraps to two 18 px lines under the speaker's name; the second stands above the 19 px
        // strip at the bottom.
        MapRenderer map = game.mapRenderer;
        int lastLine = map.layout.originY + map.layout.viewRows * map.layout.cellHeight + 20 + 18;
        assertTrue(lastLine + 18 <= game.painter.getScreenHeight() - 19);
        String first = game.label;
        while (first.equals(game.label)) {
            press(-5);
        }
        assertEquals(20, game.commandType);
        fireUntil(28);
        fight();
        // The closing line, then command 44.
        waitForCommand(20);
        while (game.textDrawer.options.stage == 38) {
            press(-5);
        }
        waitForSlot(3);
        assertEquals(0, game.textDrawer.options.stage);
        assertEquals(300, game.actionHandler.currentActor.hp);
        assertEquals(2, game.battleField.countCombatants());
        SaveData2 hero = new SaveData2();
        hero.deserialize(game.resourceLoader.readRecord(3));
        assertEquals(300, hero.maxEnergy);
        assertEquals(10, hero.equippedSkills[1][0]);
        assertNotNull(game.resourceLoader.readRecord(5));
        assertTrue(game.gameThread.isAlive());
    }

    /** Starts a new game into the tutorial from the title menu. */
    static void intoTutorial() throws Exception {
        startAtTitle();
        press(-5);
        press(-5);
        press(-3);
        press(-5);
        waitForSlot(3);
        waitForCommand(20);
    }

    /** Plays the tutorial through its fight and closing line into stage 0. */
    static void throughTutorial() throws Exception {
        intoTutorial();
        fireUntil(28);
        fight();
        while (game.textDrawer.options.stage == 38) {
            press(-5);
        }
    }

    static void waitForCommand(final int type) throws Exception {
        waitFor("script command " + type, new Condition() {
            public boolean holds() {
                return game.commandType == type;
            }
        });
    }

    /** Advances the dialogue with fire until the script waits on the given command. */
    static void fireUntil(int type) throws Exception {
        for (int i = 0; i < 20 && game.commandType != type; i++) {
            press(-5);
        }
        assertEquals(type, game.commandType);
    }

    /** The hero closes in on the nearest enemy and strikes until no enemy is left. */
    static void fight() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (game.battleField.countCombatants() > 0) {
            assertTrue("the enemies outlive the fight", System.currentTimeMillis() < end && game.gameThread.isAlive());
            int d = nearestEnemy();
            int x = game.actionHandler.currentActor.pixelPos.first;
            if (d > 28 || d < -28) {
                hold(d > 0 ? -4 : -3, 150);
                // Blocked (by a box): jump over it.
                if (x == game.actionHandler.currentActor.pixelPos.first) {
                    press(d > 0 ? 51 : 49);
                }
            } else {
                press(53);
            }
        }
    }

    /** Distance in pixels from the hero to the nearest enemy (9999 when none). */
    static int nearestEnemy() {
        FrameContext hero = game.actionHandler.currentActor;
        ListNode units = game.battleField.units.list;
        int best = 9999;
        for (int i = 0; units != null && i < units.count; i++) {
            FrameContext u = (FrameContext) units.valueAt(i);
            int kind = game.battleField.getKind(u);
            int d = u.pixelPos.first - hero.pixelPos.first;
            if ((kind == 1 || kind == 2 || kind == 4 || kind == 5) && Math.abs(d) < Math.abs(best)) {
                best = d;
            }
        }
        return best;
    }

    /** Walks right until the region changes or the stage ends (a door or the exit). */
    static void walkOn() throws Exception {
        int entry = game.battleScreen.state.entryPoint;
        long end = System.currentTimeMillis() + 30000;
        while (game.battleScreen.state.entryPoint == entry && game.battleScreen.state.screenMode == 0) {
            assertTrue("the hero never reaches the cell", System.currentTimeMillis() < end && game.gameThread.isAlive());
            int x = game.actionHandler.currentActor.pixelPos.first;
            hold(-4, 300);
            if (x == game.actionHandler.currentActor.pixelPos.first) {
                press(51);
            }
        }
    }
}
