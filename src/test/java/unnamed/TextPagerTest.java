package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPagerTest {
    @Test
    public void aLongTextSplitsIntoPagesThatNextPageWalksThrough() {
        Game.start();
        String text = "Naruto-Sasuke-Sakura-Kakashi-Gaara-Jiraiya-Orochimaru-Rock-Lee-Hinata-Neji";
        int width = GameScreen.font.charWidth('\u54c8') * 7;
        Graphics g = Image.createImage(240, 320).getGraphics();
        TextPager.clearPages();
        TextPager.drawText(g, text, 0, 0, 0, width, GameScreen.fontHeight * 2);

        String[][] pages = (String[][]) Game.get(TextPager.class, "pages");
        assertTrue("several pages", pages.length > 2);
        StringBuilder all = new StringBuilder();
        for (int p = 0; p < pages.length; p++) {
            if (p > 0) {
                assertTrue(TextPager.nextPage());
                assertFalse("a new page starts hidden", TextPager.isPageFinished());
            }
            for (int i = 0; i < 200 && !TextPager.isPageFinished(); i++) {
                TextPager.drawText(g, text, 0, 0, 0, width, GameScreen.fontHeight * 2);
            }
            assertTrue(TextPager.isPageFinished());
            assertTrue("two lines a page", pages[p].length <= 2);
            for (String line : pages[p]) {
                assertTrue(line, GameScreen.font.stringWidth(line) <= width);
                all.append(line);
            }
        }
        assertFalse("no page after the last", TextPager.nextPage());
        assertEquals(text, all.toString());
    }
}
