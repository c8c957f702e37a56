package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 12: the exit of a cleared stage shows the results (stage 2: count-up, rewards), then the
 * experience screen (stage 3: experience moved into a weapon skill), which saves and leads to the
 * world map, where the played node is marked visited.
 */
public class ResultsTest {

    @Test
    public void countUpRewardsExperienceSaveAndWorldMap() throws Exception {
        final GameCanvas game = start();
        NewGameTest.throughTutorial();
        waitFrames(20);
        NewGameTest.fight();
        NewGameTest.walkOn();
        NewGameTest.fight();
        NewGameTest.walkOn();
        final BattleScreen screen = game.battleScreen;
        assertEquals(2, screen.state.screenMode);

        // Keys skip the count-up round by round; fire then applies the rewards.
        FrameContext hero = game.actionHandler.currentActor;
        hero.hp = 1;
        for (int i = 0; i < 10 && screen.state.screenMode == 2; i++) {
            press(-5);
        }
        assertEquals(3, screen.state.screenMode);
        int sum = game.textDrawer.options.nodeValues[0];
        assertTrue(sum > 0);
        assertEquals(1 + hero.maxHp * screen.state.bonus / 100, hero.hp);

        // Fire moves a tenth of a level's experience from the pool into the chosen weapon skill.
        SaveData2 record = (SaveData2) hero.data;
        int pool = record.expPool;
        assertTrue(pool > 0);
        int step = game.actionHandler.getExpForLevel((short) 0) / 10;
        press(-5);
        assertEquals(pool - Math.min(pool, step), record.expPool);
        assertEquals(Math.min(pool, step), record.weaponProgress[0].exp);

        // The back key jumps to the return entry; fire on it saves and leaves for the world map.
        press(-7);
        assertEquals(3, screen.state.menuChoice);
        press(-5);
        WorldMapTest.waitForMap(game);
        SaveData2 saved = new SaveData2();
        saved.deserialize(game.resourceLoader.readRecord(3));
        assertEquals(record.expPool, saved.expPool);
        assertEquals(record.weaponProgress[0].exp, saved.weaponProgress[0].exp);
        SaveData progress = new SaveData();
        progress.deserialize(game.resourceLoader.readRecord(1));
        assertEquals(sum, progress.nodeValues[0]);
        assertTrue(game.textDrawer.options.visited[0]);
    }
}
