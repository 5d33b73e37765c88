/*
 * Writes each char as two byte chars, then each byte as two hex digits plus one random decimal
 * digit whose place in the 3-character group cycles 0, 1, 2. For "A" the pairs are "\0A", giving
 * "r00" then "4r1" with r random, so equal input encodes differently each time.
 */
package unnamed;

import java.util.Random;

/**
 * 字符串编码
 */
public final class StringEncoder {
	
	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		String res = "";
		if (str.length() == 0) {
			return res;
		}
		String pairs = str.length() == 0 ? "" : toBytePairs(str);
		String temp = "";
		int len = pairs.length();
		Random r = new Random();
		for (int i = 0; i < len; i++) {
			// hashCode of a one-char string is that char's code; bytes stay below 256, so these
			// give one high and one low hex digit.
			temp = Integer.toHexString(pairs.substring(i, i + 1).hashCode() >> 4);
			String temp2 = Integer.toHexString(pairs.substring(i, i + 1).hashCode() & 0xF);
			String temp3 = Integer.toString(r.nextInt());
			// The filler is the last decimal digit of a random int.
			String temp4 = temp3.substring(temp3.length() - 1, temp3.length());
			if (i % 3 == 0){
				res = res + temp4 + temp + temp2;
			} else if (i % 3 == 1) {
				res = res + temp + temp4 + temp2;
			} else{
				res = res + temp + temp2 + temp4;
			}
		}
		return res;
	}
	/**
	 * Chars above 255 split into high and low byte; others get a zero high byte, so every char
	 * yields exactly two.
	 */
	private static String toBytePairs(String str) {
		String pairs = "";
		int len = str.length();
		if (len == 0) {
			return pairs;
		}
		for (int i = 0; i < len; i++) {
			int code = str.substring(i, i + 1).hashCode();
			if (code > 255) {
				pairs = pairs + (char)(code >> 8) + (char)(code & 0xFF);
			} else {
				pairs = pairs + '\0' + str.substring(i, i + 1);
			}
		}
		return pairs;
	}
}
