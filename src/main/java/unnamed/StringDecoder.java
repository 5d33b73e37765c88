/*
 * Reverses StringEncoder's layout: the text is read in 3-character groups, the random filler digit
 * is dropped at offset 0, 1 or 2 as the group index cycles, each hex pair becomes one char, and
 * the result goes to CodecUtil.unpack.
 */
package unnamed;

public final class StringDecoder {

	public static String decode(String str) {
		if (str == null) {
			return null;
		}
		String res = "";
		if (str.length() == 0) {
			return res;
		}
		if (str.length() % 3 != 0) {
			return "-1";
		} else {
			String temp = "";
			String temp2 = "";
			for (int i = 0; i < str.length() / 3; i++) {
			    if (i % 3 == 0) {
			        temp = temp +str.substring(i * 3 + 1, (i + 1) * 3);
			    } else if (i % 3 == 1) {
			        temp = temp + (str.substring(i * 3, i * 3 + 1) + str.substring(i * 3 + 2, (i + 1) * 3));
			    } else{
			        temp = temp +str.substring(i * 3, i * 3 + 2);
			    }
			}
			// Two hex digits make one char: "4" and "1" give 0x41, 'A'.
			for (int i = 0; i < temp.length() / 2; i++) {
				temp2 =  temp2 + ((char) ((CodecUtil.hexDigit(temp.charAt(i << 1)) << 4) + CodecUtil.hexDigit(temp.charAt((i << 1) + 1)))) + "";
			}
			return CodecUtil.unpack(temp2);
		}
	}
}
