/*
 * Walks the purchase form twice from the character choice, once with BillingService unpaid and
 * once after setPaid(true), and checks what each run leaves in the record store. Unpaid, the
 * primary command moves through states 15, 12 and 1, two secondary commands return to state 0 and
 * the game's menu comes back without a "buy" store. Paid, the same start ends in state 2, and the
 * "buy" store's first record holds the single byte 5. The same menu path then reaches the fight,
 * state 7, instead of the form. The paid flag is static, so it stays on for the rest of the JVM.
 */
package peltevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Game;
import unnamed.GameScreen;

public class PurchaseTest {
    @Test
    public void theGateStaysShutUnpaidAndOpensOncePaid() throws Exception {
        Game.start();
        PurchaseForm form = chooseCharacter();
        choose(form, "primaryCommand", 15);
        choose(form, "primaryCommand", 12);
        choose(form, "primaryCommand", 1);
        choose(form, "secondaryCommand", 0);
        choose(form, "secondaryCommand", 0);
        Game.waitFor("the game's menu", 5000,
                () -> GameScreen.state == 5 && Game.display().getCurrent() == Game.screen());
        assertFalse("nothing stored", stored());

        // From here on, every verify, sms and login call in BillingService answers as paid.
        BillingService.setPaid(true);
        PurchaseForm paid = chooseCharacter();
        choose(paid, "primaryCommand", 15);
        choose(paid, "primaryCommand", 12);
        choose(paid, "primaryCommand", 2);
        choose(paid, "primaryCommand", 2);
        // The store is written on another thread, so it is polled for.
        Game.waitFor("the store", 5000, PurchaseTest::stored);
        RecordStore buy = RecordStore.openRecordStore("buy", false);
        // Record IDs in a new MIDP record store start at 1.
        assertArrayEquals(new byte[]{5}, buy.getRecord(1));
        buy.closeRecordStore();

        // Once paid, the path that opened the form leads straight into a fight.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitFor("the fight", 10000, () -> GameScreen.state == 7);
    }

    /** From the menu: "Trận nhanh", then the first character. */
    private static PurchaseForm chooseCharacter() {
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals("the character choice", 100, GameScreen.state);
        Game.press(Game.FIRE);
        Game.waitFor("the purchase form", 5000, () -> Game.display().getCurrent() instanceof PurchaseForm);
        PurchaseForm form = (PurchaseForm) Game.display().getCurrent();
        assertEquals(0, PurchaseForm.getState(form));
        return form;
    }

    /** Presses one of the form's two soft keys; the SMS thread may pass the waiting screen (-1) at once. */
    private static void choose(PurchaseForm form, String command, int next) {
        form.commandAction((Command) Game.get(form, command), form);
        Game.waitFor("the form's state " + next, 5000, () -> PurchaseForm.getState(form) == next);
    }

    private static boolean stored() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when no store exists at all.
        return names != null && java.util.Arrays.asList(names).contains("buy");
    }
}
