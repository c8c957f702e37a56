package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velmevio.GameDriver.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The script runner's stage commands in a live stage: the tutorial's script is replaced by one that
 * leaves for stage 0 (44) and there spawns, selects, moves, removes and frees units by name, fixes
 * the camera, freezes the hero, shows an emoticon, waits on timers, frames, the camera, events and
 * fades, changes the region and ends with the ending texts.
 */
public class ScriptCommandsTest {

    static final String HERO = "\u5361\u8fea", BOSS = "\u9b54\u5c06";

    @Test
    public void stageCommandsTakeEffectAndTheirWaitsEnd() throws Exception {
        final GameCanvas game = start();
        final byte[] script = script(new Object[][] {
            {4, 1}, {37, 1}, {44},
            {46}, {40, 6, 16, 0, BOSS}, {26, BOSS}, {30, 0},
            {41, "\u6b65\u5175"}, {41, "\u6b65\u5175\u961f\u957f"}, {26, HERO}, {34}, {38, 1}, {31, 2, 0},
            {27, 500},
            {47}, {35}, {37, 3}, {24, 0, 0}, {45, 1}, {48}, {49},
            {26, BOSS}, {32, 6}, {57, 4}, {42, 5, 16, 0}, {36, BOSS}, {55},
            {26, HERO}, {52, 3}, {54, 5}, {56, "title"}, {58}, {59}, {60, "abc"}, {33},
            {29, 1}, {4, 2}, {25, "caption"}, {62}, {9},
        });
        game.resourceLoader = new ResourceLoader() {
            public byte[] loadScpEntry(int index) {
                return index == 38 ? script : super.loadScpEntry(index);
            }
        };
        press(-7);
        passSplash();
        waitForTitle();
        press(-5);
        press(-5);
        press(-3);
        press(-5);

        // 40 spawned the boss by name at column 6, 41 removed both foot soldiers, 46 fixed the
        // camera, 34 froze the hero and 38 turned it; 27 holds the script meanwhile.
        NewGameTest.waitForCommand(27);
        BattleField field = game.battleField;
        FrameContext hero = game.actionHandler.currentActor;
        assertEquals(0, game.textDrawer.options.stage);
        assertEquals(6, field.findUnitByName(BOSS).tilePos.first);
        assertNull(field.findUnitByName("\u6b65\u5175"));
        assertNull(field.findUnitByName("\u6b65\u5175\u961f\u957f"));
        assertTrue(game.cameraFixed);
        assertTrue(((SaveData2) hero.data).paused);
        assertFalse(hero.facingRight);
        assertEquals(hero, game.scriptActor);

        // 49 holds while the event is pending and goes on once it clears.
        NewGameTest.waitForCommand(49);
        assertFalse(game.cameraFixed);
        assertFalse(((SaveData2) hero.data).paused);
        assertEquals(1, hero.emoticon.kind);
        assertTrue(field.units.emoticonLoaded);
        waitFrames(5);
        assertEquals(49, game.commandType);
        game.eventPending = false;

        // The boss walks to column 6 and back to 4, is placed at 5, freed and sent away (55).
        waitFor("the boss to leave", new Condition() {
            public boolean holds() {
                return game.battleField.findUnitByName(BOSS) == null;
            }
        });
        // The timed, frame and fade waits end; 29 enters region 1 and goes on at its label.
        NewGameTest.waitForCommand(25);
        assertEquals(1, game.battleScreen.state.entryPoint);
        // Fire shows the whole caption, then goes on to 62.
        for (int i = 0; i < 10 && game.battleScreen.state.screenMode != 4 && game.gameThread.isAlive(); i++) {
            press(-5);
        }
        assertEquals(4, game.battleScreen.state.screenMode);
        assertTrue(game.gameThread.isAlive());
    }

    /** "HO SCRIPT" and the commands (type, int args..., then an optional label text). */
    static byte[] script(Object[][] commands) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write("HO SCRIPT".getBytes(), 0, 9);
        for (Object[] c : commands) {
            boolean text = c[c.length - 1] instanceof String;
            int n = c.length - (text ? 2 : 1);
            byte[] label = text ? ((String) c[c.length - 1]).getBytes("UTF-8") : new byte[0];
            int[] fields = new int[n + 3];
            fields[0] = (Integer) c[0];
            fields[1] = n;
            for (int i = 0; i < n; i++) {
                fields[2 + i] = (Integer) c[1 + i];
            }
            fields[n + 2] = label.length;
            for (int v : fields) {
                byte[] b = new byte[4];
                ResourceLoader.writeInt(b, 0, v);
                out.write(b, 0, 4);
            }
            out.write(label, 0, label.length);
        }
        byte[] data = out.toByteArray();
        ResourceLoader.writeShort(data, 0, (short) (data.length - 2));
        return data;
    }
}
