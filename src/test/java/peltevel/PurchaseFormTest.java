/*
 * Drives the emulated game from the main menu into the purchase form, then works the form directly
 * through its command handler and reflected fields. Each round picks an option, checks the state
 * number its screen gets, fills the text fields and checks which status message the primary
 * command leaves on that screen. Option 1 leads to state 4 and is tried with a short phone number
 * and then a short password. Option 2 leads to state 8 and is tried with two phone numbers that
 * differ. Secondary commands back out to the option list and finally to the menu.
 */
package peltevel;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.Game;
import unnamed.GameScreen;

public class PurchaseFormTest {
    @Test
    public void shortPhoneShortPasswordAndTwoDifferentPhonesEachShowTheirMessage() {
        Game.start();
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // The form is put on the display asynchronously after the key presses, so it is polled for
        // rather than read at once.
        Game.waitFor("the purchase form", 5000, () -> Game.display().getCurrent() instanceof PurchaseForm);
        PurchaseForm form = (PurchaseForm) Game.display().getCurrent();

        pay(form, 1, 4);
        type(form, "phoneField", "0912345");
        type(form, "passwordField", "1234");
        ok(form, 4, "Thi\u1ebfu ch\u1eef s\u1ed1 s\u1ed1 \u0111i\u1ec7n tho\u1ea1i");
        type(form, "phoneField", "09123456789");
        type(form, "passwordField", "123");
        ok(form, 4, "\u00cdt h\u01a1n s\u1ed1 l\u01b0\u1ee3ng m\u1eadt kh\u1ea9u");
        // This must return the form to state 0, which pay asserts before choosing the next option.
        press(form, "secondaryCommand");

        pay(form, 2, 8);
        type(form, "phoneField", "09123456789");
        type(form, "confirmPhoneField", "09123456788");
        ok(form, 8, "Nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a hai kh\u00e1c nhau");
        // The first back goes to the option list, and the second leaves the form for the main
        // menu, state 5.
        press(form, "secondaryCommand");
        press(form, "secondaryCommand");
        Game.waitFor("the menu", 5000, () -> GameScreen.state == 5);
    }

    /** Picks a payment option and opens its screen. */
    private static void pay(PurchaseForm form, int option, int screen) {
        // Options can only be chosen from the option list, state 0.
        assertEquals(0, PurchaseForm.getState(form));
        ((ChoiceGroup) Game.get(form, "optionGroup")).setSelectedIndex(option, true);
        press(form, "primaryCommand");
        assertEquals(screen, PurchaseForm.getState(form));
    }

    private static void type(PurchaseForm form, String field, String text) {
        ((TextField) Game.get(form, field)).setString(text);
    }

    /**
     * The screen stays the same because the input is refused, and the status item shows why.
     */
    private static void ok(PurchaseForm form, int screen, String message) {
        press(form, "primaryCommand");
        assertEquals(screen, PurchaseForm.getState(form));
        assertEquals(message, ((StringItem) Game.get(form, "statusItem")).getText());
    }

    private static void press(PurchaseForm form, String command) {
        form.commandAction((Command) Game.get(form, command), form);
    }
}
