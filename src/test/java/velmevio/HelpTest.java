/*
 * Each test starts at the title menu, sends keypad codes through GameDriver.press and checks the
 * BattleScreen fields after each press; -4 picks the help entry and fire (-5) opens it, giving
 * subState 1.
 */
package velmevio;

import static org.junit.Assert.assertEquals;
import static velmevio.GameDriver.*;

import org.junit.Test;

/** Job 5: the help entry shows 13 pages, pages both ways with wrapping, and goes back. */
public class HelpTest {

    @Test
    public void pagesThroughTheThirteenPagesAndBack() throws Exception {
        GameCanvas game = startAtTitle();
        BattleScreen screen = game.battleScreen;
        press(-4);
        press(-5);
        assertEquals(1, screen.subState);
        assertEquals(0, screen.choiceIndex);
        // Paging wraps at both ends: -3 on page 0 goes to page 12, then two -4 presses go 12 to 0
        // to 1.
        press(-3);
        assertEquals(12, screen.choiceIndex);
        press(-4);
        press(-4);
        assertEquals(1, screen.choiceIndex);
        assertEquals(13, screen.aboutTexts.length);
        press(-7);
        assertEquals(0, screen.subState);
        assertEquals(2, game.cache.slot);
    }
}
