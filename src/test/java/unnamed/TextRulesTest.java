package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text classes run here without the host; the glyph order comes from the game's font.str. */
public class TextRulesTest {
    @BeforeClass
    public static void loadFontOrder() throws Exception {
        TextRenderer.fontCodes.removeAllElements();
        try (InputStream font = TextRulesTest.class.getResourceAsStream("/font.str")) {
            for (int ch; (ch = font.read()) != -1;) TextRenderer.fontCodes.addElement(Integer.valueOf(ch));
        }
    }

    @Test
    public void textWrapsAtBlanksAndCaretsAndBreaksHardWithoutABlank() {
        // A letter measures 8 with its gap and the blank 4, so "AAAA_BBBB_CCCC" is 104 wide.
        assertArrayEquals(new String[] {"AB", "CD"}, new ScrollableText("AB^CD", 100, 100, 1).lines);
        assertArrayEquals(new String[] {"AAAA_BBBB", "CCCC"}, new ScrollableText("AAAA_BBBB_CCCC", 70, 100, 1).lines);
        assertArrayEquals(new String[] {"AAAA_BBBB", "CCCC", "DD"},
                new ScrollableText("AAAA_BBBB_CCCC^DD", 70, 100, 1).lines);
        assertArrayEquals(new String[] {"AAAAA", "AAAAA", "AA"}, new ScrollableText("AAAAAAAAAAAA", 40, 100, 1).lines);
        assertEquals(3 * 14 - 2, new ScrollableText("AAAAAAAAAAAA", 40, 100, 1).contentHeight);
    }

    @Test
    public void scrollingStaysWithinTheLinesThatDoNotFit() throws Exception {
        ScrollableText fits = new ScrollableText("A^B", 100, 100, 1);
        fits.scrollDown();
        assertEquals(0, Phone.read(fits, "scrollOffset"));

        // Five lines of 14 px are too tall for 30 px, which shows two rows of 13.
        ScrollableText tall = new ScrollableText("A^B^C^D^E", 100, 30, 1);
        for (int i = 0; i < 5; i++) tall.scrollDown();
        assertEquals(3, Phone.read(tall, "scrollOffset"));
        for (int i = 0; i < 5; i++) tall.scrollUp();
        assertEquals(0, Phone.read(tall, "scrollOffset"));
    }

    @Test
    public void drawingSkipsACharacterMissingFromTheFontAndType1AdvancesByTheGlyphWidths() {
        Clips clips = new Clips();
        TextRenderer.drawText(clips, 0, 0, "A/B", 1, 0);
        assertEquals("0:11 8:11 ", clips.log.toString());

        // Type 1 fills a blank with its own width, 3, before the next glyph.
        clips = new Clips();
        TextRenderer.drawText(clips, 0, 0, "A_B", 1, 1);
        assertEquals("0:11 8:3 12:11 ", clips.log.toString());
    }

    @Test
    public void rightAlignedTextEndsAtTheRightEdgeOfABoxPaintedAtX() {
        // "AB" is 16 wide, so in a 100-pixel box at x 10 it starts at 94.
        Clips clips = new Clips();
        new ScrollableText("AB", 100, 100, 0).paint(10, 0, 100, 100, clips);
        assertEquals("94:11 102:11 ", clips.log.toString());
    }

    /** Logs the x and width of each clip, which the text classes set once a glyph or blank. */
    private static final class Clips extends Graphics {
        final StringBuilder log = new StringBuilder();

        public void setClip(int x, int y, int width, int height) {
            log.append(x).append(':').append(width).append(' ');
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }
    }

    @Test
    public void objectListGrowsPastItsFirstTenAndRefusesNull() {
        ObjectList list = new ObjectList();
        Integer[] values = new Integer[30];
        for (int i = 0; i < values.length; i++) list.add(values[i] = Integer.valueOf(i));
        assertEquals(30, list.count);
        assertArrayEquals(values, list.toArray(new Integer[30]));
        try {
            list.add(null);
            throw new AssertionError("null was added");
        } catch (IllegalArgumentException expected) {
            assertEquals(30, list.count);
        }
    }
}
