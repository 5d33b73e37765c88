/*
 * Starts the story without the tutorial, checks the opening text, state 12, and then the dialog
 * with opponent slot 1. It pages through the dialog with FIRE, checking that the paged text took
 * more than one page and that each page was reached. The dialog must end with dialogIndex 2, and
 * the fight's countdown must start running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {
    @Test
    public void startWithoutTheTutorialGoesThroughTheDialogIntoAFight() {
        Game.start();
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        assertEquals("the opening text", 12, GameScreen.state);
        Game.waitFor("the dialog", 30000, () -> GameScreen.state == 7);
        assertTrue(GameScreen.inDialog);
        assertFalse("no tutorial", GameScreen.tutorialMode);
        assertEquals("the first opponent", 1, GameScreen.playerSlots[1]);
        Game.press(Game.FIRE);
        // FIRE first finishes showing the page, after which the page table holds the whole line.
        String[][] pages = (String[][]) Game.get(TextPager.class, "pages");
        assertTrue("Sakura's line wraps onto two pages", pages.length > 1);
        int page = 0;
        for (int i = 0; i < 10 && GameScreen.inDialog; i++) {
            // Keeps the highest page index seen, since the dialog ends after the last FIRE.
            page = Math.max(page, (Byte) Game.get(TextPager.class, "pageIndex"));
            Game.press(Game.FIRE);
        }
        assertEquals("each page of it shown", pages.length - 1, page);
        assertFalse(GameScreen.inDialog);
        assertEquals("both lines of the first pair", 2, Game.get(GameScreen.class, "dialogIndex"));
        // The countdown starts above this value, so dropping under 100 shows the clock runs.
        Game.waitFor("the fight's clock", 5000, () -> (Integer) Game.get(cMIDlet.screen, "countdown") < 100);
        assertEquals(7, GameScreen.state);
    }
}
