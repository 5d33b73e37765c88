/*
 * Enters the tutorial stage and checks its tile map against the header of /p0.bin, whose first
 * four unsigned shorts must equal the map's width, height, tile width and tile height. The row
 * just below a standing fighter's feet, at y 383, must be ground, type 3, in every column, and the
 * row above it must not be type 3 or 4. Off the left or right edge reads type 1, and above the map
 * reads type 3. A jump must land back at y 383. Then the cells under the player are overwritten,
 * and the player, though idle, must fall more than one tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class MapTest {
    @Test
    public void theStageMapIsLoadedAJumpLandsBackOnItsGroundAndNoGroundLetsTheFighterFall() throws Exception {
        Game.start();
        Game.press(Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the tutorial stage", 10000, () -> GameScreen.state == 7);

        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/p0.bin"));
        assertEquals(in.readUnsignedShort(), GameScreen.mapWidths[0]);
        assertEquals(in.readUnsignedShort(), GameScreen.mapHeights[0]);
        assertEquals(in.readUnsignedShort(), GameScreen.tileW);
        assertEquals(in.readUnsignedShort(), GameScreen.tileH);
        in.close();
        // Example: with tiles 16 high, 383 / 16 + 1 gives row 24, the row under the feet.
        int ground = 383 / GameScreen.tileH + 1;
        for (int col = 0; col < GameScreen.mapWidths[0]; col++) {
            assertEquals("ground", 3, GameScreen.tileType(col, ground));
            int air = GameScreen.tileType(col, ground - 1);
            assertTrue("air", air < 3 || air > 4);
        }
        assertEquals("left of the map", 1, GameScreen.tileType(-1, ground));
        assertEquals("right of the map", 1, GameScreen.tileType(GameScreen.mapWidths[0], ground));
        assertEquals("above the map", 3, GameScreen.tileType(0, -1));

        Fighter player = GameWorld.slots[0];
        // Positions are fixed point with 8 fraction bits, so >> 8 gives pixels.
        assertEquals(383, player.posY >> 8);
        int[] top = {383};
        Game.press(Game.UP);
        // Tracks the highest point reached, so that landing is only accepted after a real rise.
        Game.waitFor("the landing", 5000, () -> {
            top[0] = Math.min(top[0], player.posY >> 8);
            return top[0] < 383 && player.state == 0;
        });
        assertEquals("back on the ground", 383, player.posY >> 8);

        byte[] cells = ((byte[][]) Game.get(GameScreen.class, "tileData"))[0];
        int col = (player.posX >> 8) / GameScreen.tileW;
        for (int c = col - 2; c <= col + 2; c++) {
            for (int row = ground; row < GameScreen.mapHeights[0]; row++) {
                // + binds before <<, so the index is (row * width + c) * 2: each cell takes two
                // bytes, and its first byte is overwritten.
                cells[row * GameScreen.mapWidths[0] + c << 1] = (byte) 0xFF;
            }
        }
        Game.waitFor("an idle player to fall where the ground went", 5000,
                () -> player.posY >> 8 > 383 + GameScreen.tileH);
    }
}
