/*
 * Launches without waiting and checks that the intro canvas from GameCanvas.getInstance() is shown
 * first, with game state 3. The game screen must then take over the display at the main menu,
 * state 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void theIntroHandsOverToTheGameAndItsMainMenu() {
        Game.launch();
        Game.waitFor("the intro", 5000, () -> Game.display().getCurrent() != null);
        assertSame(GameCanvas.getInstance(), Game.display().getCurrent());
        assertEquals(3, GameScreen.state);
        Game.waitFor("the main menu", 40000, () -> GameScreen.state == 5);
        assertSame(cMIDlet.screen, Game.display().getCurrent());
    }
}
