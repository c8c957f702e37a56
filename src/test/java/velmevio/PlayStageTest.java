package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import org.junit.Test;

/**
 * Job 10: in a stage entered from the world map the hero walks, jumps twice, dashes, strikes with
 * each weapon, is fought by the enemies and kills them for score, takes a pickup, goes through a
 * door into the next region and leaves by the exit to the result panel.
 */
public class PlayStageTest {

    static final int STAGE = 3;

    @Test
    public void theHeroPlaysAStageFromStartToExit() throws Exception {
        final GameCanvas game = enterStage(STAGE);
        final FrameContext hero = hero();
        SaveData2 data = (SaveData2) hero.data;
        int hp = hero.hp;
        int x = hero.pixelPos.first;

        // 6 walks right; on the way the hero touches the pickup, which flies to it and is gone.
        walkTo(unit(70).tilePos.first);
        assertTrue(hero.pixelPos.first > x);
        waitFor("the pickup to be taken", new Condition() {
            public boolean holds() {
                return unit(70) == null;
            }
        });

        // 2 jumps up, 2 again in the air jumps a second time, then the hero lands.
        final int y = hero.pixelPos.second;
        press(50);
        waitForState(4);
        assertTrue(hero.pixelPos.second < y);
        press(50);
        waitForState(6);
        waitForState(1);
        assertEquals(y, hero.pixelPos.second);

        // 6 twice dashes, held until the dash runs out into a slide.
        x = hero.pixelPos.first;
        press(54);
        display.keyPressed(54);
        waitForState(3);
        waitFor("the dash to end", new Condition() {
            public boolean holds() {
                return state() != 3;
            }
        });
        display.keyReleased(54);
        assertTrue(hero.pixelPos.first > x + 30);

        // Each weapon (* blade, 0 gun, # hand) strikes the enemy, and the enemy fights back.
        int[] weaponKeys = {42, 48, 35};
        for (int w = 0; w < 3; w++) {
            selectWeapon(weaponKeys[w], w);
            final FrameContext enemy = unit(3);
            final int enemyHp = enemy.hp;
            strikeUntil("weapon " + w + " to hurt the enemy", new Condition() {
                public boolean holds() {
                    return enemy.hp < enemyHp || !enemy.isAlive;
                }
            });
        }
        int gold = data.expPool;
        strikeUntil("the enemy to die", new Condition() {
            public boolean holds() {
                return unit(3) == null;
            }
        });
        assertTrue(data.expPool > gold);
        assertTrue(hero.hp < hp);

        // The door leads to region 1; its enemy falls and the exit ends the stage.
        walkTo(cellOf(10001, 19999));
        waitFor("region 1", new Condition() {
            public boolean holds() {
                return game.mapRenderer.layout.areaId % 100 == 1 && state() == 1;
            }
        });
        strikeUntil("the second enemy to die", new Condition() {
            public boolean holds() {
                return game.battleField.countCombatants() == 0;
            }
        });
        walkTo(cellOf(20000, 20000));
        waitFor("the result panel", new Condition() {
            public boolean holds() {
                return game.battleScreen.state.screenMode == 2;
            }
        });
        assertNull(unit(1));
    }

    /** Seeds a saved game on the given map node with a hero record, continues and plays it. */
    static GameCanvas enterStage(int stage) throws Exception {
        final GameCanvas game = start();
        SaveData save = game.textDrawer.options;
        save.stage = (byte) stage;
        save.cleared[0] = true;
        game.textDrawer.saveOptions();
        seedHero();
        press(-7);
        passSplash();
        waitForTitle();
        press(-5);
        press(-5);
        WorldMapTest.waitForMap(game);
        press(-5);
        waitForSlot(3);
        waitFor("the hero to stand on the ground", new Condition() {
            public boolean holds() {
                FrameContext h = hero();
                return state() == 1 && !h.motion.airborne && game.mapRenderer.isWalkable(game.mapLoader.getTileType(
                        game.mapRenderer.layout, h.pixelPos.first / 16, h.pixelPos.second / 16));
            }
        });
        return game;
    }

    static FrameContext hero() {
        return game.actionHandler.currentActor;
    }

    static int state() {
        return hero() == null ? -1 : hero().stateSlot.current;
    }

    static void waitForState(final int state) throws Exception {
        waitFor("hero state " + state, new Condition() {
            public boolean holds() {
                return state() == state;
            }
        });
    }

    /** The first living unit of the type in the current region, or null. */
    static FrameContext unit(int type) {
        ListNode list = game.battleField.units.list;
        for (int i = 0; list != null && i < list.count; i++) {
            FrameContext u = (FrameContext) list.valueAt(i);
            if (u.typeId == type && u.isAlive) {
                return u;
            }
        }
        return null;
    }

    /** The first column of the hero's row whose tile type lies in low..high. */
    static int cellOf(int low, int high) {
        LevelData2 layout = game.mapRenderer.layout;
        for (int col = 0; col < layout.mapColumns; col++) {
            int tile = game.mapLoader.getTileType(layout, col, hero().tilePos.second);
            if (tile >= low && tile <= high) {
                return col;
            }
        }
        throw new AssertionError("no tile " + low + ".." + high);
    }

    /** Holds 4 or 6 until the hero stands on the column (or a door or the exit takes it away). */
    static void walkTo(final int col) throws Exception {
        final int region = game.mapRenderer.layout.areaId;
        final int key = hero().tilePos.first < col ? -4 : -3;
        waitFrames(2);
        display.keyPressed(key);
        waitFor("the hero at column " + col, new Condition() {
            public boolean holds() {
                return hero().tilePos.first == col || game.mapRenderer.layout.areaId != region;
            }
        });
        display.keyReleased(key);
    }

    static void selectWeapon(int key, final int weapon) throws Exception {
        final SaveData2 data = (SaveData2) hero().data;
        long end = System.currentTimeMillis() + 20000;
        while (data.weapon != weapon && System.currentTimeMillis() < end) {
            press(key);
        }
        assertEquals(weapon, data.weapon);
    }

    /** Walks up to the nearest enemy and presses fire, facing it, until the condition holds. */
    static void strikeUntil(String what, Condition done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            FrameContext enemy = null;
            ListNode list = game.battleField.units.list;
            for (int i = 0; i < list.count; i++) {
                FrameContext u = (FrameContext) list.valueAt(i);
                int kind = game.battleField.getKind(u);
                if (u.isAlive && (kind == 1 || kind == 2 || kind == 4 || kind == 5)) {
                    enemy = u;
                }
            }
            if (enemy == null) {
                continue;
            }
            int dx = enemy.pixelPos.first - hero().pixelPos.first;
            if (Math.abs(dx) > 20) {
                walkTo(enemy.tilePos.first - (dx > 0 ? 1 : -1));
            } else if ((dx > 0) != hero().facingRight && dx != 0) {
                press(dx > 0 ? -4 : -3);
            } else {
                press(-5);
            }
        }
    }
}
