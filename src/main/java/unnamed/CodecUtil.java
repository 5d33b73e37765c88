/*
 * Helpers for decoding text: hexDigit gives a hex digit's value, or -1 if the character is not
 * one, and unpack rebuilds 16-bit characters.
 */
package unnamed;

/**
 * StringEncoder 的逆运算所需的工具
 */
public final class CodecUtil {

	/**
	 * 一个十六进制数字的值
	 */
	public static int hexDigit(char c) {
		return Character.digit(c, 16);
	}

	/**
	 * 把 toBytePairs 写出的两个字符(高字节, 低字节)合回一个字符
	 */
	public static String unpack(String str) {
		StringBuffer sb = new StringBuffer();
		// Characters come in pairs; an odd trailing character is dropped, so "ABC" yields one
		// character.
		for (int i = 0; i + 1 < str.length(); i += 2) {
			// The first of each pair is the high byte, for example 0x4E and 0x2D give 0x4E2D.
			sb.append((char) ((str.charAt(i) << 8) + str.charAt(i + 1)));
		}
		return sb.toString();
	}
}
