/*
 * Counts calls in a shared static counter and returns true on every sixth call, whatever interval
 * is passed.
 */
package unnamed;

import java.util.Random;

/**
 * 帧刷新控制器
 */
public final class FrameTicker {
	private static Random random = new Random();
	private static int counter = 0;
	
	public static boolean shouldTick(int interval) {
		counter++;
		if (counter >= 6) {
			counter = 0;
			return true;
		} else {
			return false;
		}
	}
}
