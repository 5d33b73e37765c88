/*
 * Takes the tutorial from the main menu (FIRE, then LEFT_SOFT at the question, state 777) and
 * presses each taught key combination in turn. Before each step the player must stand idle, and
 * promptIndex must equal the step's number. Pressing a key it does not teach yet leaves the prompt
 * unchanged. The last step leads to the character choice, state 100.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TutorialTest {
    @Test
    public void eachTaughtKeyAdvancesThePromptAndItsEndOpensTheCharacterChoice() {
        Game.start();
        Game.press(Game.FIRE);
        assertEquals("Có học không?", 777, GameScreen.state);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the tutorial", 10000, () -> GameScreen.state == 7);

        Fighter player = GameWorld.slots[0];
        // Each step is a list of keys pressed together; '3', '*', '1' and '#' are the MIDP key
        // codes for those keypad keys.
        int[][] steps = {{Game.UP}, {Game.UP, Game.FIRE}, {'3'}, {Game.FIRE}, {'*'}, {'1'}, {'#'}, {Game.FIRE}};
        for (int i = 0; i < steps.length; i++) {
            Game.waitFor("the player to stand", 5000, () -> player.kind == 0 && player.state == 0);
            assertEquals(i, GameScreen.promptIndex);
            // FIRE is taught only at step 3, so at step 0 it must not advance the prompt.
            if (i == 0) {
                Game.press(Game.FIRE);
                assertEquals("a key not taught yet", 0, GameScreen.promptIndex);
            }
            Game.press(steps[i]);
            final int next = i + 1;
            // After the last step the game may go straight to the character choice instead of
            // showing a further prompt number.
            Game.waitFor("prompt " + next, 2000, () -> GameScreen.promptIndex == next || GameScreen.state == 100);
        }
        Game.waitFor("the character choice", 2000, () -> GameScreen.state == 100);
    }
}
