/*
 * Moves through the main menu, whose items are numbered 1 to 6 and wrap at both ends, reading the
 * selected item through reflection. FIRE on an item opens state 11 with a sub-menu kind: item 5
 * gives kind 4, item 3 gives kind 2 and item 4 gives kind 3. Within kind 2, each FIRE flips the
 * status text between two values. RIGHT_SOFT returns to the menu, state 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void movesThroughItsItemsAndOpensInfoSettingsAndHelp() {
        Game.start();
        Game.press(Game.LEFT);
        assertEquals("left of Bắt đầu wraps to Thoát", 6, item());
        Game.press(Game.LEFT);
        // The first LEFT moved from item 1 to item 6, and this one moves to item 5.
        open(5, 4);
        back();

        // From 5: right to 6, right wraps to 1, then to 2 and 3.
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals("right of Thoát wraps to Bắt đầu", 1, item());
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        open(3, 2);
        Game.press(Game.FIRE);
        shows("\u00c2m thanh: M\u1edf");
        Game.press(Game.FIRE);
        shows("\u00c2m thanh: T\u1eaft");
        back();

        // Item 3 plus one gives item 4.
        Game.press(Game.RIGHT);
        open(4, 3);
        back();
    }

    private static int item() {
        return (Integer) Game.get(GameScreen.class, "menuIndex");
    }

    private static void open(int item, int kind) {
        assertEquals(item, item());
        Game.press(Game.FIRE);
        assertEquals(11, GameScreen.state);
        // The field is a Byte, unboxed and compared as a number.
        assertEquals(kind, (byte) (Byte) Game.get(GameScreen.class, "subMenuKind"));
    }

    private static void shows(String sound) {
        // The text changes on the game's own thread, so it is polled.
        Game.waitFor(sound, 2000, () -> sound.equals(Game.get(GameScreen.class, "statusText")));
    }

    private static void back() {
        Game.press(Game.RIGHT_SOFT);
        assertEquals(5, GameScreen.state);
    }
}
