package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 16: an achievement unlocked in play shows its banner and is kept in the save (IAD_5). The
 * play-time achievement 39 is checked on entering a stage against the time kept in IAD_5.
 */
public class AchievementTest {

    @Test
    public void unlockShowsItsBannerAndIsSaved() throws Exception {
        final GameCanvas game = start();
        NewGameTest.throughTutorial();
        press(-7);
        waitForSlot(5);
        press(-1);
        press(-5);
        waitForTitle();

        // Fifty hours of play kept in the achievements record.
        ResourceLoader store = game.resourceLoader;
        FlagStore kept = new FlagStore();
        kept.deserialize(store.readRecord(5));
        assertFalse(kept.unlocked[39]);
        kept.playTime = 180000000;
        store.saveRecord(5, kept.serialize());

        press(-5);
        press(-5);
        WorldMapTest.waitForMap(game);
        press(-5);
        waitForSlot(3);
        final AchievementTracker tracker = game.achievementTracker;
        // The slot changes before the stage's entry has run.
        waitFor("the unlock", new Condition() {
            public boolean holds() {
                return tracker.counters.unlocked[39];
            }
        });
        assertTrue(tracker.pending);
        assertEquals(39, tracker.pendingId);
        // The banner stays up for about 30 frames, then goes.
        waitFor("the banner to go", new Condition() {
            public boolean holds() {
                return !tracker.pending;
            }
        });

        press(-7);
        waitForSlot(5);
        press(-2);
        press(-5);
        waitForSlot(3);
        kept.deserialize(store.readRecord(5));
        assertTrue(kept.unlocked[39]);
    }

    /** Achievement 25 takes one bonus a call and unlocks once all five are taken. */
    @Test
    public void theBonusAchievementUnlocksOnTheFifthBonus() throws Exception {
        start();
        AchievementTracker tracker = new AchievementTracker();
        tracker.bindServices();
        for (int bonus = 0; bonus < 5; bonus++) {
            assertFalse(tracker.counters.unlocked[25]);
            tracker.checkAchievement(25, bonus);
        }
        assertTrue(tracker.counters.unlocked[25]);
    }
}
