package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 9: from a saved game the world map moves between unlocked nodes only, asks before going back
 * to the title, and plays the chosen node's stage.
 */
public class WorldMapTest {

    @Test
    public void movesBetweenUnlockedNodesLeavesAndEntersAStage() throws Exception {
        final GameCanvas game = start();
        SaveData save = game.textDrawer.options;
        save.stage = 0;
        for (int node = 0; node < 3; node++) {
            save.cleared[node] = true;
            save.visited[node] = true;
        }
        game.textDrawer.saveOptions();
        seedHero();
        press(-7);
        passSplash();
        waitForTitle();
        press(-5);
        press(-5);
        waitForMap(game);

        int next = game.battleScreen.nodeLinks[0][3];
        press(-4);
        assertEquals(next, save.stage);
        // Node 3 is not cleared, so the map stays on node 2 however often right is pressed.
        press(-4);
        press(-4);
        assertEquals(2, save.stage);
        press(-3);
        assertEquals(1, save.stage);

        press(-7);
        assertEquals(6, game.battleScreen.worldMap.mode);
        press(-7);
        assertEquals(0, game.battleScreen.worldMap.mode);
        press(-7);
        press(-5);
        waitForTitle();

        press(-5);
        press(-5);
        waitForMap(game);
        assertEquals(1, save.stage);
        press(-5);
        waitForSlot(3);
        assertEquals(1, game.textDrawer.options.stage);
    }

    static void waitForMap(final GameCanvas game) throws Exception {
        waitForSlot(4);
        waitFor("the map to take keys", new Condition() {
            public boolean holds() {
                return game.battleScreen.worldMap.mode == 0;
            }
        });
    }
}
