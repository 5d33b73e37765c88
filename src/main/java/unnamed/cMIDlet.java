/*
 * MIDlet entry point: creates the GameScreen, shows the game canvas, hides the screen on pause,
 * and pauses the display before exiting.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public class cMIDlet extends javax.microedition.midlet.MIDlet {

	static cMIDlet midlet;

	static GameScreen screen;

	public static boolean useDisplay = true;

	public cMIDlet() {
		midlet = this;

		screen = new GameScreen();

		if (useDisplay) {
			Display.getDisplay(this).setCurrent(GameCanvas.getInstance());
		}
	}

	public void startApp() {
	}

	public void pauseApp() {
		screen.hideNotify();
	}

	public void destroyApp(final boolean unconditional) {
		GameScreen.pauseDisplay();
		notifyDestroyed();
	}
}
