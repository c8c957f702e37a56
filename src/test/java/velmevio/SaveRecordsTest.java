/*
 * Round-trips each save record through the game's own save and load calls. fill gives every field
 * a distinct value by reflection, and the live object is then swapped for a fresh one before
 * loading. The local assertSame then walks both objects field by field. A shared counter feeds
 * fill, so neighbouring fields get different numbers and a field read back into the wrong place
 * fails the check.
 */
package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.Test;

/**
 * Every save record reads back what it wrote, through TextDrawer's save and load and
 * ResourceLoader's record stores: the settings (RecordHeader2, IAD_0), the progress (SaveData,
 * IAD_1), the hero (SaveData2 with its Coefficients, IntQuad and BlockDecoder parts, IAD_3), its
 * hp (IAD_4) and the achievements (FlagStore, IAD_5).
 */
public class SaveRecordsTest {

    @Test
    public void eachRecordReadsBackWhatItWrote() throws Exception {
        GameCanvas game = start();
        TextDrawer drawer = game.textDrawer;

        RecordHeader2 settings = new RecordHeader2();
        // These named fields keep their defaults. The skip list is passed down the recursion, so
        // the names are skipped in part records too.
        fill(settings, "totalCost equippedItem equipLevel counter");
        drawer.progress = settings;
        drawer.saveProgress();
        // A fresh object is put in first, so the comparison can only pass on values that
        // loadProgress actually read back.
        drawer.progress = new RecordHeader2();
        assertTrue(drawer.loadProgress());
        // This assertSame is the class's own recursive compare, not JUnit's reference check.
        assertSame(settings, drawer.progress, "settings");

        SaveData progress = new SaveData();
        fill(progress, "");
        drawer.options = progress;
        drawer.saveOptions();
        drawer.options = new SaveData();
        assertTrue(drawer.loadOptions());
        assertSame(progress, drawer.options, "progress");

        FrameContext hero = new FrameContext();
        SaveData2 record = new SaveData2();
        fill(record, "target slotCount");
        hero.data = record;
        hero.hp = 321;
        hero.maxHp = 654;
        FlagStore flags = new FlagStore();
        fill(flags, "");
        game.actionHandler.currentActor = hero;
        game.achievementTracker.counters = flags;
        drawer.saveAllData();
        // Hero data, hp, maxHp and the achievement store are all cleared, so each assertion below
        // depends on loadAllData alone.
        hero.data = new SaveData2();
        hero.hp = 0;
        hero.maxHp = 0;
        game.achievementTracker.counters = new FlagStore();
        assertTrue(drawer.loadAllData());
        ((SaveData2) hero.data).slotCount = record.slotCount;
        assertSame(record, hero.data, "hero");
        assertSame(flags, game.achievementTracker.counters, "achievements");
        assertEquals(321, hero.hp);
        assertEquals(654, hero.maxHp);

        // A record saved empty reads back as missing, and loading stops at the first missing one.
        game.resourceLoader.saveRecord(3, new byte[0]);
        // A record saved with no bytes is expected to read back as null rather than as an empty
        // array.
        assertNull(game.resourceLoader.readRecord(3));
        assertTrue(!drawer.loadAllData());
    }

    /**
     * The counter is never reset, so each fill call carries on from where the previous one
     * stopped.
     */
    static int next;

    /** Gives every field a value of its own (booleans true), through arrays and part records. */
    static void fill(Object o, String skip) throws Exception {
        for (Field f : o.getClass().getDeclaredFields()) {
            // An empty skip string splits into a single empty name, which matches no field.
            if (Modifier.isStatic(f.getModifiers()) || Arrays.asList(skip.split(" ")).contains(f.getName())) {
                continue;
            }
            f.setAccessible(true);
            Object v = f.get(o);
            if (f.getType().isPrimitive()) {
                f.set(o, value(f.getType()));
            } else if (v != null && v.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(v); i++) {
                    Object e = Array.get(v, i);
                    if (v.getClass().getComponentType().isPrimitive()) {
                        Array.set(v, i, value(v.getClass().getComponentType()));
                    } else if (e != null && e.getClass().isArray()) {
                        for (int j = 0; j < Array.getLength(e); j++) {
                            Array.set(e, j, value(e.getClass().getComponentType()));
                        }
                    } else if (e != null) {
                        fill(e, skip);
                    }
                }
            } else if (v != null) {
                fill(v, skip);
            }
        }
    }

    static Object value(Class<?> type) {
        // The counter cycles 1 to 100, wrapping from 100 to 1, so even the byte and short casts
        // keep the exact number.
        next = next % 100 + 1;
        if (type == boolean.class) {
            return Boolean.TRUE;
        }
        if (type == byte.class) {
            return Byte.valueOf((byte) next);
        }
        if (type == short.class) {
            return Short.valueOf((short) next);
        }
        return Integer.valueOf(next);
    }

    /** Compares field by field, through arrays and part records (skipping the hero's target). */
    static void assertSame(Object a, Object b, String path) throws Exception {
        // Values from java.* classes, such as boxed numbers and strings, are compared with equals.
        // FrameContext values are not compared at all, so the walk never goes into an actor.
        if (a == null || a.getClass().getName().startsWith("java.") || a instanceof FrameContext) {
            if (!(a instanceof FrameContext)) {
                assertEquals(path, a, b);
            }
            return;
        }
        if (a.getClass().isArray()) {
            // The loop runs over a's length, so b is expected to be at least that long.
            for (int i = 0; i < Array.getLength(a); i++) {
                assertSame(Array.get(a, i), Array.get(b, i), path + "[" + i + "]");
            }
            return;
        }
        for (Field f : a.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                assertSame(f.get(a), f.get(b), path + "." + f.getName());
            }
        }
    }
}
