package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;
import static velmevio.PlayStageTest.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules a stage rests on, checked on the hero and an enemy of a running stage while the game
 * loop holds still: the dispatcher's tables, tile collisions, damage and death, and the sprite
 * draws.
 */
public class UnitRulesTest {

    EffectDispatcher states;
    FrameContext hero;

    @Before
    public void holdTheLoop() throws Exception {
        if (game == null || game.cache.slot != 3) {
            enterStage(PlayStageTest.STAGE);
        }
        game.cache.active = false;
        waitFor("the loop to rest between frames", new Condition() {
            public boolean holds() {
                return game.gameThread.getState() == Thread.State.TIMED_WAITING;
            }
        });
        states = game.effectDispatcher;
        hero = hero();
        states.changeState(11, hero.stateSlot, 1);
    }

    @After
    public void runTheLoop() {
        states.changeState(11, hero.stateSlot, 1);
        game.cache.active = true;
    }

    /** Each state of the hero's category enters, ticks, exits and takes messages by its own row. */
    @Test
    public void stateChangesRunTheHooksOfThatState() {
        // key release (9) ends a walk; damage (0) is taken by the background state
        states.changeState(11, hero.stateSlot, 2);
        assertTrue(states.handleMessage(11, hero.stateSlot, message(9, null)));
        assertEquals(1, states.getCurrent(hero.stateSlot));
        int hp = hero.hp;
        assertTrue(states.handleMessage(11, hero.stateSlot, message(0, blow(5))));
        assertEquals(hp - 5, hero.hp);
        assertEquals(9, states.getCurrent(hero.stateSlot));
        states.handleMessage(11, hero.stateSlot, message(0, blow(hero.hp)));
        assertEquals(0, hero.hp);
        assertEquals(12, states.getCurrent(hero.stateSlot));
        hero.hp = (short) hp;
        // (state 14, revive, leaves the hero invincible for a while)

        for (int s = 1; s <= 26; s++) {
            if (s != 13 && s != 17) {
                states.changeState(11, hero.stateSlot, s);
                assertEquals("animation of state " + s, s, hero.cursor.group);
            }
        }
        // skills 27.. play group 27 + skill % 10
        states.changeState(11, hero.stateSlot, 27 + 14);
        assertEquals(31, hero.cursor.group);

        // hurt's exit clears the flag its enter set; walk's enter leaves it alone
        states.changeState(11, hero.stateSlot, 9);
        assertTrue(hero.isHurt);
        states.changeState(11, hero.stateSlot, 2);
        assertFalse(hero.isHurt);
        assertEquals(9, states.getPrevious(hero.stateSlot));

        // the dash's update runs it out into the slide
        states.changeState(11, hero.stateSlot, 3);
        for (int i = 0; i < 10; i++) {
            states.updateState(11, hero.stateSlot);
        }
        assertEquals(26, states.getCurrent(hero.stateSlot));
    }

    /**
     * 2..9999 stop a step; 1, triggers and the exit do not; a door cell and an open exit act; a
     * pixel finds its cell up to the map's last pixel.
     */
    @Test
    public void tilesBlockOrLeadElsewhere() {
        LevelData2 layout = game.mapRenderer.layout;
        int col = hero.tilePos.first;
        int row = hero.tilePos.second;
        HistoryBuffer under = layout.tileDefs[row * layout.mapColumns + col];
        HistoryBuffer ahead = layout.tileDefs[row * layout.mapColumns + col + 1];
        int underType = under.tileType;
        int aheadType = ahead.tileType;
        int edge = (col + 1) * layout.cellWidth - 1;
        int[] types = {2, 500, 9999, 1, 10001, 19999, 20000};
        for (int i = 0; i < types.length; i++) {
            boolean blocks = i < 3;
            ahead.tileType = types[i];
            assertEquals("tile " + types[i], blocks, game.actionHandler.isBlocked(hero, edge + 1, hero.pixelPos.second));
            hero.pixelPos.first = edge;
            hero.facingRight = true;
            game.battleField.setSpeed(hero, 3);
            game.actionHandler.moveActor(hero);
            assertEquals("tile " + types[i], blocks ? edge : edge + 3, hero.pixelPos.first);
        }
        ahead.tileType = aheadType;
        game.battleField.setSpeed(hero, 0);
        hero.pixelPos.first = edge - 8;
        game.battleField.clampPosition(hero);

        // a door to region 1 starts the door state; the exit only once the stage is clear
        under.tileType = 10000 + 1000 + 10;
        states.updateState(11, hero.stateSlot);
        assertEquals(19, states.getCurrent(hero.stateSlot));
        states.changeState(11, hero.stateSlot, 1);
        under.tileType = 20000;
        game.frozen = false;
        states.updateState(11, hero.stateSlot);
        assertEquals(1, states.getCurrent(hero.stateSlot));
        game.frozen = true;
        states.updateState(11, hero.stateSlot);
        assertEquals(18, states.getCurrent(hero.stateSlot));
        states.changeState(11, hero.stateSlot, 1);
        under.tileType = underType;
        game.frozen = false;

        // the last column and row are the map's up to their last pixel
        int lastCol = layout.mapColumns - 1;
        int lastRow = layout.mapRows - 1;
        HistoryBuffer corner = layout.tileDefs[lastRow * layout.mapColumns + lastCol];
        int cornerType = corner.tileType;
        corner.tileType = 5;
        assertEquals(5, game.mapLoader.getTileTypeAtPixel(layout, (lastCol + 1) * layout.cellWidth - 1, (lastRow + 1) * layout.cellHeight - 1));
        assertEquals(1, game.mapLoader.getTileTypeAtPixel(layout, (lastCol + 1) * layout.cellWidth, 0));
        corner.tileType = cornerType;
    }

    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, KEY = 0xFFFF00FF;

    /**
     * The sprite draws put what they read where they read it: a source starting above its image
     * loses those rows, a zoomed box pushed back onto the screen is drawn there with every row and
     * column, a scaled box off the left edge keeps only its visible part, and a bright pixel under
     * the threshold flag turns white.
     */
    @Test
    public void drawsLandWhereTheyRead() {
        Renderer screen = game.painter;
        CachedFrame red = frame(4, 4, new int[] {RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED});
        game.offscreen.setColor(0);
        game.offscreen.fillRect(0, 0, 240, 320);
        screen.drawImageClipped(10, 10, 4, 4, red, 0, -2, 0);
        screen.drawImageBlended(20, 10, 4, 4, red, 0, -2, 0, 16, 0);
        game.textDrawer.drawTransformedImage(30, 10, 4, 4, red, 0, -2, 0, 0, 0);
        game.mapLoader.drawSprite(40, 10, 4, 4, red, 0, -2, false);
        for (int x = 10; x <= 40; x += 10) {
            assertEquals("x " + x, RED, pixel(x, 11));
            assertEquals("x " + x, 0xFF000000, pixel(x, 12));
        }

        screen.drawImageZoomed(-2, 20, 2, 2, frame(2, 2, new int[] {RED, RED, BLUE, BLUE}), 0, 0, 2, 0, 16, 0);
        assertEquals(RED, pixel(0, 21));
        assertEquals(RED, pixel(3, 20));
        assertEquals(BLUE, pixel(0, 22));
        assertEquals(BLUE, pixel(3, 23));

        game.offscreen.setColor(0x00FF00);
        game.offscreen.fillRect(2, 40, 2, 1);
        game.textDrawer.drawScaledSprite(-2, 40, 4, 1, frame(4, 1, new int[] {RED, KEY, KEY, BLUE}), 0, 0, 4, 1, 0, 16, 0);
        assertEquals(0xFF000000, pixel(0, 40));
        assertEquals(BLUE, pixel(1, 40));
        assertEquals(GREEN, pixel(2, 40));

        assertEquals(0xFFFFFF, screen.blendColor(0xFFFFFF, 0, 0, 0, 0x200));
    }

    static CachedFrame frame(int width, int height, int[] argb) {
        CachedFrame f = new CachedFrame();
        f.width = width;
        f.height = height;
        f.image = javax.microedition.lcdui.Image.createRGBImage(argb, width, height, true);
        return f;
    }

    static int pixel(int x, int y) {
        return game.grabPixels(x, y, 1, 1)[0];
    }

    /** A strike lowers an enemy's health by its damage; at none the enemy dies and is removed. */
    @Test
    public void hitsLowerHealthAndDeathRemovesTheUnit() throws Exception {
        final FrameContext enemy = unit(3);
        hero.pixelPos.first = enemy.pixelPos.first - 10;
        hero.pixelPos.second = enemy.pixelPos.second;
        hero.facingRight = true;
        game.battleField.clampPosition(hero);
        states.changeState(11, hero.stateSlot, 22);
        int hp = enemy.hp;
        assertTrue(game.battleField.tryAttack(hero, 0, 7));
        assertEquals(hp - 7, enemy.hp);
        // the same blow from the enemy's side hurts no one of its own
        hero.side = enemy.side;
        assertFalse(game.battleField.tryAttack(hero, 0, 7));
        hero.side = !enemy.side;

        enemy.hp = 1;
        SaveData2 data = (SaveData2) hero.data;
        int gold = data.expPool;
        game.battleField.tryAttack(hero, 0, 7);
        assertTrue(enemy.hp <= 0);
        game.cache.active = true;
        waitFor("the dead enemy to be removed", new Condition() {
            public boolean holds() {
                return unit(3) == null;
            }
        });
        assertTrue(data.expPool > gold);
    }

    static Transition message(int code, Entity effect) {
        Transition t = new Transition();
        t.code = code;
        t.effect = effect;
        return t;
    }

    static Monster blow(int damage) {
        Monster m = new Monster();
        m.damage = damage;
        return m;
    }
}
