/*
 * Round-trips ASCII, Vietnamese and CJK text through StringEncoder and StringDecoder, and checks
 * that a code whose length is no multiple of 3 decodes to "-1".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {
    @Test
    public void decodeGivesBackWhatEncodeWrote() {
        String[] texts = {"Naruto-Fighting2010", "Tr\u1eadn nhanh, B\u1eaft \u0111\u1ea7u", "\u6f29\u6da1\u9e23\u4eba"};
        for (String s : texts) {
            String code = StringEncoder.encode(s);
            assertEquals(s, StringDecoder.decode(code));
        }
    }

    @Test
    public void aLengthThatIsNotAMultipleOf3IsRefused() {
        String code = StringEncoder.encode("ok");
        // Dropping one character of a valid code leaves a length that is no multiple of 3.
        assertEquals("-1", StringDecoder.decode(code.substring(1)));
    }
}
