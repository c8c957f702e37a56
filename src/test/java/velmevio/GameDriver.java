package velmevio;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the game as MicroEmulator does (headless, record stores in memory) and sends keys to
 * its canvas as the keypad would. Each test class runs in its own JVM (see pom.xml).
 */
public class GameDriver {

    public interface Condition {
        boolean holds();
    }

    public static GameCanvas game;

    public static synchronized GameCanvas start() throws Exception {
        if (game != null) {
            return game;
        }
        Thread host = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "velmevio.cMidlet"});
            }
        };
        host.setDaemon(true);
        host.start();
        waitFor("the game thread", new Condition() {
            public boolean holds() {
                cMidlet midlet = cMidlet.getInstance();
                return midlet != null && midlet.game != null && midlet.game.gameThread != null;
            }
        });
        game = cMidlet.getInstance().game;
        display = MIDletBridge.getMIDletAccess(cMidlet.getInstance()).getDisplayAccess();
        return game;
    }

    /** Starts the game and answers the music prompt, then waits for the title menu. */
    public static GameCanvas startAtTitle() throws Exception {
        start();
        press(-7);
        passSplash();
        return waitForTitle();
    }

    public static GameCanvas waitForTitle() throws Exception {
        waitForSlot(2);
        waitFor("the title menu", new Condition() {
            public boolean holds() {
                return game.battleScreen.subState == 0;
            }
        });
        return game;
    }

    /**
     * Writes the records a saved game keeps beside its progress (the hero, its hp and max hp, and
     * the achievements), for a test that seeds a save before the title loads it.
     */
    public static void seedHero() {
        SaveData2 hero = new SaveData2();
        hero.energy = hero.maxEnergy = 300;
        for (int i = 0; i < 9; i++) {
            hero.equippedSkills[i / 3][i % 3] = -1;
        }
        byte[] hp = new byte[8];
        ResourceLoader.writeInt(hp, 0, 300);
        ResourceLoader.writeInt(hp, 4, 300);
        game.resourceLoader.saveRecord(5, new FlagStore().serialize());
        game.resourceLoader.saveRecord(3, hero.serialize());
        game.resourceLoader.saveRecord(4, hp);
    }

    /** The splash takes fire once its marker has come up. */
    public static void passSplash() throws Exception {
        waitForSlot(1);
        waitFor("the splash marker", new Condition() {
            public boolean holds() {
                return game.battleScreen.cursor.group == 1;
            }
        });
        press(-5);
    }

    /**
     * Lets the loop run whole frames, so a press is not queued behind a slow frame (the canvas
     * repeats a key whose press is older than 300 ms of frame time).
     */
    public static void waitFrames(int frames) throws Exception {
        for (int i = 0; i < frames && game.cache.active && !game.stopRequested; i++) {
            final long last = game.cache.lastTime;
            waitFor("a frame", new Condition() {
                public boolean holds() {
                    return game.cache.lastTime != last || !game.cache.active;
                }
            });
        }
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the slot and one frame after it, as the slot changes before its entry has run. */
    public static void waitForSlot(final int slot) throws Exception {
        waitFor("slot " + slot, new Condition() {
            public boolean holds() {
                return game.cache.slot == slot;
            }
        });
        waitFrames(1);
    }

    static DisplayAccess display;

    /** Presses and releases a key, each once the game loop has taken the one before. */
    public static void press(int key) throws Exception {
        hold(key, 60);
    }

    public static void hold(int key, long millis) throws Exception {
        waitFrames(2);
        display.keyPressed(key);
        waitFor("the press of " + key, new Condition() {
            public boolean holds() {
                return game.cache.pressedKey.index == 0 || game.stopRequested || !game.cache.active;
            }
        });
        Thread.sleep(millis);
        display.keyReleased(key);
        waitFor("the release of " + key, new Condition() {
            public boolean holds() {
                return game.cache.releasedKey == 0 || game.stopRequested || !game.cache.active;
            }
        });
        Thread.sleep(60);
    }
}
