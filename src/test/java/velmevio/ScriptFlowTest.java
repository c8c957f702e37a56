package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The script runner's flow commands on a script given as bytes: labels (4), set/clear flags (6/7),
 * IF (1) / ELSE (2) / END IF (3) both ways, call (8) and return (5), end (9), and the star key's
 * run to the next break.
 */
public class ScriptFlowTest {

    @Test
    public void ifElseCallAndReturn() throws Exception {
        GameCanvas game = start();
        final byte[] script = script(new int[][] {
            {4, 1},
            {6, 5}, {7, 12},
            {1, 5, 1}, {8, 3}, {2, 1}, {6, 9}, {3, 1},
            {1, 6, 2}, {6, 10}, {2, 2}, {6, 11}, {3, 2},
            {9},
            {4, 3}, {6, 7}, {5},
        });
        ScriptRunner runner = load(game, script);
        runner.flags[12] = 1;
        assertEquals(17, runner.getCommandCount());
        runner.runCommands(0, -1, false);
        int[] set = {5, 7, 11};
        int[] clear = {6, 9, 10, 12};
        for (int i = 0; i < set.length; i++) {
            assertEquals("flag " + set[i], 1, runner.flags[set[i]]);
        }
        for (int i = 0; i < clear.length; i++) {
            assertEquals("flag " + clear[i], 0, runner.flags[clear[i]]);
        }
        assertEquals(-1, runner.callDepth);
    }

    /** An IF inside a call made from a call keeps its value apart from the return positions. */
    @Test(timeout = 20000)
    public void anIfInANestedCallReturnsToItsCaller() throws Exception {
        ScriptRunner runner = load(start(), script(new int[][] {
            {4, 1}, {8, 3}, {6, 20}, {9},
            {4, 3}, {8, 5}, {6, 21}, {5},
            {4, 5}, {1, 6, 1}, {6, 9}, {2, 1}, {6, 10}, {3, 1}, {5},
        }));
        runner.runCommands(0, -1, false);
        assertEquals(0, runner.flags[9]);
        assertEquals(1, runner.flags[10]);
        assertEquals(1, runner.flags[21]);
        assertEquals(1, runner.flags[20]);
    }

    /** The star key's run through a block's pauses ends with the block when no break comes. */
    @Test(timeout = 20000)
    public void runUntilBreakEndsWithItsBlock() throws Exception {
        GameCanvas game = start();
        ScriptRunner runner = load(game, script(new int[][] {
            {4, 1}, {6, 20}, {9},
            {4, 2}, {21}, {6, 5}, {21}, {6, 6}, {9},
        }));
        runner.runCommands(1, -1, false);
        assertEquals(21, game.commandType);
        runner.runUntilBreak(1);
        assertEquals(0, game.commandType);
        assertEquals(1, runner.flags[5]);
        assertEquals(1, runner.flags[6]);
        assertEquals(0, runner.flags[20]);
    }

    /** A script runner bound to the game, with the given script loaded as script 0. */
    static ScriptRunner load(GameCanvas game, final byte[] script) {
        ResourceLoader pack = game.resourceLoader;
        game.resourceLoader = new ResourceLoader() {
            public byte[] loadScpEntry(int index) {
                return script;
            }
        };
        ScriptRunner runner = new ScriptRunner();
        runner.bindServices();
        game.resourceLoader = pack;
        assertEquals(0, runner.loadScript(0));
        return runner;
    }

    /** "HO SCRIPT" and the commands (type, args...), none with a label text, with the pack's length prefix. */
    static byte[] script(int[][] commands) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write("HO SCRIPT".getBytes(), 0, 9);
        for (int[] c : commands) {
            int[] fields = new int[c.length + 2];
            // type, argument count, the arguments, then a zero label length
            fields[0] = c[0];
            fields[1] = c.length - 1;
            System.arraycopy(c, 1, fields, 2, c.length - 1);
            for (int v : fields) {
                byte[] b = new byte[4];
                ResourceLoader.writeInt(b, 0, v);
                out.write(b, 0, 4);
            }
        }
        byte[] data = out.toByteArray();
        ResourceLoader.writeShort(data, 0, (short) (data.length - 2));
        return data;
    }
}
