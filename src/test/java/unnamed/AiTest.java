/*
 * Checks the opponent's choice of move against its chakra. The game is paused, state 14, so only
 * this test calls think, and the random source gets a fixed seed so the run repeats. For 300
 * rounds the chakra cycles through 0, 1 and 2: skill 1 must cost one chakra, skill 2 may come only
 * with two and cost both, and otherwise the opponent keeps its body kind with the chakra
 * untouched. In tutorial mode it must never cast and must stay in state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class AiTest {
    @Test
    public void theOpponentCastsOnlyWithTheChakraItPaysAndWaitsInTheTutorial() {
        Game.start();
        Game.storyFight();
        Game.press(Game.LEFT_SOFT);
        assertEquals("paused, so only this test moves the opponent", 14, GameScreen.state);
        GameScreen.random = new Random(7);
        Fighter ai = GameWorld.slots[6];
        // For opponent slot 1 the body kind is 2, and the skill kinds below are 11 and 12.
        int body = GameScreen.playerSlots[1] + 1;

        boolean[] cast = new boolean[3];
        for (int i = 0; i < 300; i++) {
            // Cycles 0, 1, 2, so each chakra level gets 100 rounds.
            int chakra = i % 3;
            GameScreen.enemyPowerCount = chakra;
            int kind = choose(ai, body);
            if (kind == 9 + 2 * GameScreen.playerSlots[1]) {
                assertEquals("skill 1 costs 1", chakra - 1, GameScreen.enemyPowerCount);
                cast[chakra] = true;
            } else if (kind == 10 + 2 * GameScreen.playerSlots[1]) {
                assertEquals("skill 2 costs 2", 2, chakra);
                assertEquals(0, GameScreen.enemyPowerCount);
            } else {
                assertEquals(body, kind);
                assertEquals(chakra, GameScreen.enemyPowerCount);
            }
        }
        // A cast with 0 chakra would have asserted a cost to -1 above.
        assertFalse("no cast without chakra", cast[0]);
        assertTrue(cast[1] && cast[2]);

        GameScreen.tutorialMode = true;
        for (int i = 0; i < 30; i++) {
            GameScreen.enemyPowerCount = 2;
            assertEquals(body, choose(ai, body));
            assertEquals("the tutorial's opponent waits", 0, ai.state);
        }
    }

    /** Stands the opponent idle until its next choice and gives the kind it chose. */
    private static int choose(Fighter ai, int body) {
        ai.setSprite(body, 0, false);
        for (int i = 0; i < 6; i++) {
            ai.think();
        }
        return ai.kind;
    }
}
