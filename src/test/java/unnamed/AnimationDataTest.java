/*
 * Reads the animation resource /a.bin the way the game does: a two-byte record count, 25, then one
 * record per kind, where load returns the bytes it consumed. Each kind needs a minimum number of
 * states, every state needs at least one step, and every frame part must name an existing clip
 * rectangle. The bytes counted must add up to what available() reported, with nothing left over. A
 * second test checks that frameAt answers -1 on each side of the valid state and step ranges.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

public class AnimationDataTest {
    @Test
    public void everyRecordOfABinIsReadToItsEndAndPointsInsideItself() throws Exception {
        InputStream in = getClass().getResourceAsStream("/a.bin");
        int size = in.available();
        int count = GameScreen.readShort(in);
        assertEquals("kinds 0..24", 25, count);
        // Starts at 2 for the count already read by readShort.
        int read = 2;
        for (int kind = 0; kind < count; kind++) {
            AnimationData record = new AnimationData();
            read += record.load(in);
            int states = record.stateLengths.length;
            // Kind 0 and kinds 2 to 8 need at least 16 states, the others at least 3.
            assertTrue("kind " + kind, states >= (kind == 0 || kind > 1 && kind < 9 ? 16 : 3));
            for (int state = 0; state < states; state++) {
                assertTrue("kind " + kind + " state " + state, record.stateLengths[state] > 0);
                for (int i = 0; i < record.stateLengths[state]; i++) {
                    // The frame number is a byte used as an index, so & 0xff reads 128..255 as
                    // positive.
                    byte[] parts = record.frameParts[record.frameAt(state, i) & 0xff];
                    // Parts take 4 bytes each, the first byte being a clip rectangle index;
                    // clipRects holds 4 values per rectangle.
                    for (int p = 0; p < parts.length; p += 4) {
                        assertTrue((parts[p] & 0xff) < record.clipRects.length / 4);
                    }
                }
            }
        }
        assertEquals("bytes counted", size, read);
        assertEquals("nothing left", -1, in.read());
    }

    @Test
    public void frameAtAnswersMinus1OutsideTheStatesAndTheirSteps() throws Exception {
        InputStream in = getClass().getResourceAsStream("/a.bin");
        GameScreen.readShort(in);
        AnimationData record = new AnimationData();
        record.load(in);
        int states = record.stateLengths.length;
        assertEquals(-1, record.frameAt(-1, 0));
        assertEquals(-1, record.frameAt(states, 0));
        assertEquals(-1, record.frameAt(0, -1));
        assertEquals(-1, record.frameAt(0, record.stateLengths[0]));
    }
}
