package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextPagerTest {
    private static Graphics g;

    @BeforeClass
    public static void start() {
        Game.start();
        g = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void aLongTextSplitsIntoPagesThatNextPageWalksThrough() {
        String text = "Naruto-Sasuke-Sakura-Kakashi-Gaara-Jiraiya-Orochimaru-Rock-Lee-Hinata-Neji";
        int width = GameScreen.font.charWidth('\u54c8') * 7;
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

    @Test
    public void spacesWrapLikeOtherCharactersAndAColourCodeKeepsTheTextBeforeIt() {
        int width = GameScreen.font.charWidth('\u54c8') * 7;
        assertEquals("Sakura: V\u00e2ng, t\u00f4i kh\u00f4ng th\u1ec3 gi\u1eef l\u1ea1i.",
                layOut("Sakura: V\u00e2ng, t\u00f4i kh\u00f4ng th\u1ec3 gi\u1eef l\u1ea1i.", width));
        assertFalse("laid out to its end", TextPager.isTextValid());
        assertEquals("NarutoSasuke", layOut("Naruto\u0002Sasuke", width));
        assertEquals(2, TextPager.getColorCode());
    }

    /** Lays a text out in lines of the given width and joins them back. */
    private static String layOut(String text, int width) {
        TextPager.clearPages();
        TextPager.textValid = true;
        TextPager.drawText(g, text, 0, 0, 0, width, GameScreen.fontHeight * 100);
        StringBuilder all = new StringBuilder();
        for (String line : ((String[][]) Game.get(TextPager.class, "pages"))[0]) {
            assertTrue(line, GameScreen.font.stringWidth(line) <= width);
            all.append(line);
        }
        return all.toString();
    }
}
