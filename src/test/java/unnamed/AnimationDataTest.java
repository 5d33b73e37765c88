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
        int read = 2;
        for (int kind = 0; kind < count; kind++) {
            AnimationData record = new AnimationData();
            read += record.load(in);
            int levels = record.layerCounts.length;
            assertTrue("kind " + kind, levels >= (kind == 0 || kind > 1 && kind < 9 ? 16 : 3));
            for (int level = 0; level < levels; level++) {
                assertTrue("kind " + kind + " level " + level, record.layerCounts[level] > 0);
                for (int i = 0; i < record.layerCounts[level]; i++) {
                    byte[] parts = record.frameLayers[record.getValue(level, i) & 0xff];
                    for (int p = 0; p < parts.length; p += 4) {
                        assertTrue((parts[p] & 0xff) < record.pixels.length / 4);
                    }
                }
            }
        }
        assertEquals("bytes counted", size, read);
        assertEquals("nothing left", -1, in.read());
    }

    @Test
    public void getValueAnswersMinus1OutsideTheLevelsAndTheirFrames() throws Exception {
        InputStream in = getClass().getResourceAsStream("/a.bin");
        GameScreen.readShort(in);
        AnimationData record = new AnimationData();
        record.load(in);
        int levels = record.layerCounts.length;
        assertEquals(-1, record.getValue(-1, 0));
        assertEquals(-1, record.getValue(levels, 0));
        assertEquals(-1, record.getValue(0, -1));
        assertEquals(-1, record.getValue(0, record.layerCounts[0]));
    }
}
