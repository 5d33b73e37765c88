/*
 * Pauses a story fight with LEFT_SOFT, state 14, and resumes it with FIRE. It pauses again and
 * opens the return-to-menu question, state 500, where RIGHT_SOFT goes back to the pause menu and
 * LEFT_SOFT goes to the main menu, state 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void resumesAndGoesBackToTheMenuAfterItsQuestion() {
        Game.start();
        Game.storyFight();
        Game.press(Game.LEFT_SOFT);
        assertEquals("the pause menu", 14, GameScreen.state);
        Game.press(Game.FIRE);
        assertEquals("Tiếp tục", 7, GameScreen.state);

        Game.press(Game.LEFT_SOFT);
        // DOWN selects the second pause item, and FIRE opens its question.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("Trở về menu không?", 500, GameScreen.state);
        Game.press(Game.RIGHT_SOFT);
        assertEquals("Không", 14, GameScreen.state);
        // The second item is still selected, so FIRE opens the question again.
        Game.press(Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        assertEquals("Có", 5, GameScreen.state);
    }
}
