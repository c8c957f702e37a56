package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;
import static velmevio.PlayStageTest.*;

import org.junit.Test;

/**
 * Every unit type 1-75 but the hero's own (0, 26), spawned in a running stage as the code spawns
 * it, runs with the hero near: enemies act, hurt the hero and die by blows for score; shots fly
 * at the hero, hit it and vanish; shooters fire; objects stay out of the enemy count; and the
 * game loop never stops. Types go in groups of up to five, beside a rooted plant (22) that keeps
 * the stage from counting as cleared.
 */
public class UnitKindsTest {

    static final int[][] ENEMIES = {{1, 2, 3}, {10, 11, 7, 8, 9}, {4, 5, 6}, {12, 13, 14, 15, 16},
        {17, 18, 19, 20, 21}, {47, 22, 23, 24, 25}, {53, 60, 72, 73, 74}, {27, 28, 29, 30, 52},
        {31, 32, 33, 34}, {35, 36, 37}, {49, 51, 55, 62, 63}, {64, 65}};
    static final int[][] SHOTS = {{50, 56, 57, 58, 59}, {66, 67, 75, 54}};
    static final int[][] OBJECTS = {{38, 39, 40, 41, 42}, {43, 44, 45, 46, 48}, {68, 69, 70, 71, 61}};

    @Test
    public void everyUnitTypeActsAndEnds() throws Exception {
        enterStage(STAGE);
        SaveData2 data = (SaveData2) hero().data;
        for (int[] group : ENEMIES) {
            FrameContext[] units = spawn(group, 4);
            int[] states = new int[units.length];
            int[] xs = new int[units.length];
            for (int i = 0; i < units.length; i++) {
                states[i] = units[i].stateSlot.current;
                xs[i] = units[i].pixelPos.first;
            }
            int spawned = game.battleField.units.nextId;
            int hp = run(40);
            assertTrue("the hero is fought by " + name(group), hero().hp < hp);
            for (int i = 0; i < units.length; i++) {
                FrameContext u = units[i];
                int kind = game.battleField.getKind(u);
                assertTrue("unit " + u.typeId + " is an enemy", kind == 1 || kind == 2 || kind == 4 || kind == 5);
                boolean faces = u.facingRight == hero().pixelPos.first > u.pixelPos.first;
                assertTrue("unit " + u.typeId + " acts", !alive(u) || u.stateSlot.current != states[i]
                        || u.pixelPos.first != xs[i] || faces);
            }
            if (group[0] == 27 || group[0] == 49) {
                assertTrue("shots of " + name(group), game.battleField.units.nextId > spawned);
            }
            int gold = data.expPool;
            killAll(units);
            assertTrue("score for " + name(group), data.expPool > gold);
        }
        for (int[] group : SHOTS) {
            final FrameContext[] units = spawn(group, 5);
            int hp = run(2);
            waitFor("the shots " + name(group) + " to hit and vanish", new Condition() {
                public boolean holds() {
                    return gone(units);
                }
            });
            assertTrue("the shots " + name(group) + " hurt the hero", hero().hp < hp);
        }
        for (int[] group : OBJECTS) {
            FrameContext[] units = spawn(group, 4);
            assertEquals("objects " + name(group) + " are no enemies", 1, game.battleField.countCombatants());
            run(40);
            for (FrameContext u : units) {
                // the roller (68) and the mine (69) may go when they meet something; the effect (61) goes
                if (u.typeId < 68 || u.typeId > 69) {
                    assertEquals("unit " + u.typeId + " stays or goes as its kind says", u.typeId != 61, alive(u));
                }
            }
        }
    }

    /** Clears the region but for the hero, then spawns the group from column col on. */
    static FrameContext[] spawn(int[] group, int col) throws Exception {
        hold();
        ListNode list = game.battleField.units.list;
        for (int i = 0; i < list.count; i++) {
            if (list.valueAt(i) != hero()) {
                ((FrameContext) list.valueAt(i)).isAlive = false;
            }
        }
        game.cache.active = true;
        waitFrames(3);
        hold();
        FrameContext hero = hero();
        game.effectDispatcher.changeState(11, hero.stateSlot, 1);
        hero.pixelPos.first = 3 * 16 + 8;
        game.battleField.clampPosition(hero);
        game.battleField.spawnEntity(22, 10, 16);
        FrameContext[] units = new FrameContext[group.length];
        for (int i = 0; i < group.length; i++) {
            boolean shot = group == SHOTS[0] || group == SHOTS[1];
            units[i] = group[i] == 54 ? game.battleField.spawnEntity(54, 3, 12)
                    : game.battleField.spawnEntity(group[i], col + i, 16);
            if (shot) {
                units[i].facingRight = false;
            }
        }
        return units;
    }

    /** Runs the loop for some frames, keeping the hero alive; returns its health at the start. */
    static int run(int frames) throws Exception {
        hero().hp = 9999;
        game.cache.active = true;
        for (int i = 0; i < frames; i++) {
            waitFrames(1);
            assertTrue("the game loop runs", game.gameThread.isAlive());
        }
        return 9999;
    }

    /** Strikes every living unit of the group down through the damage message until all are gone. */
    static void killAll(final FrameContext[] units) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!gone(units)) {
            assertTrue("the group to die", System.currentTimeMillis() < end);
            hold();
            for (FrameContext u : units) {
                if (alive(u)) {
                    game.effectHelper.resolveAction(hero(), u, 0, UnitRulesTest.blow(u.hp));
                }
            }
            run(4);
        }
    }

    static boolean gone(FrameContext[] units) {
        for (FrameContext u : units) {
            if (alive(u)) {
                return false;
            }
        }
        return true;
    }

    static boolean alive(FrameContext u) {
        ListNode list = game.battleField.units.list;
        for (int i = 0; list != null && i < list.count; i++) {
            if (list.valueAt(i) == u) {
                return true;
            }
        }
        return false;
    }

    static void hold() throws Exception {
        game.cache.active = false;
        waitFor("the loop to rest between frames", new Condition() {
            public boolean holds() {
                return game.gameThread.getState() == Thread.State.TIMED_WAITING;
            }
        });
    }

    static String name(int[] group) {
        return java.util.Arrays.toString(group);
    }
}
