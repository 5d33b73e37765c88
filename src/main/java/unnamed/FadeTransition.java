/*
 * Draws a full-screen 240x320 black overlay whose alpha changes by one step per call. Static
 * fields hold the steps, so one fade runs at a time across paints. From the start state,
 * updateFade raises alpha over 16 calls, draws solid black on the 17th, resets state and returns
 * true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FadeTransition {
	/**
	 * Phase selector; updateFade switches on state + 2, so the initial 0 selects the darkening
	 * case.
	 */
	private static int state = 0;
	/**
	 * Fade progress 0 to 15, reset to 0 at each phase change.
	 */
	private static int step = 0;
	private static boolean done = false;
	
	/**
	 * 填充背景
	 */
	private static void fillFade(Graphics g, int x, int y, int width,
			int height, int color) {
		// An opaque colour needs no blending, so a plain fill replaces the pixel buffer.
		if ((color & 0xff000000) == 0xff000000) {
			g.setColor(color);
			g.fillRect(0, 0, 240, 320);
			return;
		}
		if ((color & 0xff000000) == 0) {
			return;
		}
		// Fills the buffer by doubling the filled prefix: 76800 entries take 17 copies, the last
		// clamped to 11264 by m.
		int[] fbuffer = new int[240 * 320];
		fbuffer[0] = color;
		int n = 1;
		while (n < fbuffer.length) {
			int m = n;
			if (n + m > fbuffer.length) {
				m = fbuffer.length - n;
			}
			System.arraycopy(fbuffer, 0, fbuffer, n, m);
			n += m;
		}
		// processAlpha true blends the translucent black over what paint already drew.
		g.drawRGB(fbuffer, 0, 240, 0, 0, 240, 320, true);
	}
	
	public static final boolean updateFade(Graphics g, boolean destBlack, int duration) {
		switch (state + 2) {
		case 0: {
			int c2 = 15 - step;
			int c1 = 15 - step;
			fillFade(g, 0, 0, 240, 320, c1 << 28 | c2 << 24);
			if (step >= 15) {
				state++;
				step = 0;
			} else{
				step++;
			}
			break;
			}
		case 1: {
			if (FrameTicker.shouldTick(6)) {
				state++;
			}
			break;
			}
		case 2: {
			// Both nibbles equal step, so alpha is step*0x11: step 8 gives 0x88000000, about half
			// opacity.
			int c2 = step;
			int c1 = step;
			fillFade(g, 0, 0, 240, 320, c1 << 28 | c2 << 24);
			if (step >= 15) {
				state++;
				step = 0;
			} else{
				step++;
			}
			break;
			}
		case 3: {
			int c2 = 15 - step;
			int c1 = 15 - step;
			fillFade(g, 0, 0, 240, 320, c1 << 28 | c2 << 24);
			state = 0;
			return true;
			}
		case 4: {
			if (!done) {
				int c1 = 15 - step;
				int c2 = 15 - step;
				fillFade(g, 0, 0, 240, 320, c1 << 28 | c2 << 24);
				if (step >= 15) {
					done = true;
					state++;
					step = 0;
				} else{
					step++;
				}
			}
			break;
			}
		default: {
			}
		}
		return false;
	}

}
