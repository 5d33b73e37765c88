/*
 * Runs a story fight, strikes until the opponent's HP in barValues[6] falls, then sets that HP to
 * 1 so that the next hit knocks the opponent out. It then waits for the round panel, checks that
 * it is a win and waits for the fight against the next opponent, slot 2, to open with its dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class FightTest {
    @Test
    public void aHitLowersTheOpponentsHpAndAKnockOutShowsThePanelAndMovesOn() {
        Game.start();
        Game.storyFight();
        int hp = GameScreen.barValues[6];
        attackUntil("a hit", () -> GameScreen.barValues[6] < hp);

        GameScreen.barValues[6] = 1; // the next hit knocks the opponent out
        // Also stopping when the state leaves 7 keeps the loop's own state assertion from failing
        // after a knock-out.
        attackUntil("the knock-out blow", () -> GameScreen.barValues[6] <= 0 || GameScreen.state != 7);
        // Either flag ends the wait, so a panel that is shown and closed quickly is not missed.
        Game.waitFor("the panel", 10000, () -> GameScreen.roundOver || GameScreen.state != 7);
        assertTrue("the win panel", GameScreen.roundWon);
        Game.waitFor("the next opponent's dialog", 10000,
                () -> GameScreen.state == 7 && GameScreen.inDialog && GameScreen.playerSlots[1] == 2);
    }

    /** Walks to the opponent and strikes until done. */
    private static void attackUntil(String what, BooleanSupplier done) {
        // Its own deadline, since each round of key presses takes about a third of a second.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            assertEquals("the fight goes on", 7, GameScreen.state);
            // Comparing the two fighters' positions picks the key that walks the player toward the
            // opponent.
            Game.press(GameWorld.slots[6].posX > GameWorld.slots[0].posX ? Game.RIGHT : Game.LEFT);
            Game.press(Game.FIRE);
        }
    }
}
