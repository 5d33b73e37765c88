package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as a phone would, and
 * presses keys on the game canvas. The game's state is static: one start a JVM.
 */
public final class Game {
    /**
     * Key codes as the canvas receives them; digit, star and hash keys are sent as their
     * characters.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Starts the MIDlet; its intro canvas comes up first. */
    public static void launch() {
        // With the system class loader the MIDlet shares the tests' classes, so the statics they
        // read are the ones the game changes.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--device",
                "org/microemu/device/large/device.xml", "unnamed.cMIDlet"});
    }

    /** Starts the MIDlet and waits through the intro until the main menu is up. */
    public static void start() {
        launch();
        waitFor("the main menu", 40000, () -> GameScreen.state == 5);
    }

    /**
     * From the main menu: "Bắt đầu", no tutorial, through the dialog, until the fight runs.
     * The player gets a large HP, so that only the opponent can fall while a test plays.
     */
    public static void storyFight() {
        press(FIRE);
        press(RIGHT_SOFT);
        waitFor("the dialog", 30000, () -> GameScreen.state == 7 && GameScreen.inDialog);
        for (int i = 0; i < 10 && GameScreen.inDialog; i++) {
            press(FIRE);
        }
        GameScreen.barValues[1] = GameScreen.barValues[2] = 1000000;
        // showCountdown must also be off, so the fight's own clock is running.
        waitFor("the fight", 5000, () -> GameScreen.state == 7 && !GameScreen.inDialog
                && !(Boolean) get(GameScreen.class, "showCountdown"));
    }

    public static Display display() {
        return Display.getDisplay(cMIDlet.midlet);
    }

    public static GameScreen screen() {
        return cMIDlet.screen;
    }

    /** Presses keys one after another, holds them for a few frames and releases them. */
    public static void press(int... keyCodes) {
        for (int key : keyCodes) {
            // Each key is held 40 ms before the next, so a pair like UP and FIRE is down together.
            cMIDlet.screen.keyPressed(key);
            sleep(40);
        }
        // All stay down 80 ms more so the game reads them on a frame.
        sleep(80);
        for (int key : keyCodes) {
            cMIDlet.screen.keyReleased(key);
        }
        // The pause after release lets the game act before the caller checks its state.
        sleep(120);
    }

    public static void waitFor(String what, long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // The failure names the game state to show where it stopped.
            assertTrue("timed out waiting for " + what + " (game state " + GameScreen.state + ")",
                    System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a private field (static when target is a Class). */
    public static Object get(Object target, String name) {
        try {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // A static field is read with a null instance.
            return f.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures.
            throw new AssertionError(e);
        }
    }
}
