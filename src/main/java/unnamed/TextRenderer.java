/*
 * Draws and measures text in a bitmap font and loads a newline-separated string table. loadStrings
 * reads the font map, where each byte's position is that character's glyph index, and must run
 * before drawText or measureText look characters up in fontCodes. fontImage must also be set
 * before glyphs are drawn. drawText handles line breaks, blanks and the end marker itself and
 * hands other glyphs to drawChar, while measureText sums the same width table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    public static Vector lines;
    public static Vector fontCodes = new Vector();
    public static int[][] lineFlags = new int[0][];
    public static Image fontImage;
    public static final int[][] charWidths = {
        new int[]{7, 4, 7, 7, 7, 7, 7, 7, 7, 7, 2, 3, 7, 3, 6, 2, 7, 7, 7, 7, 9, 6, 9, 7, 7, 7, 6, 6, 8, 7, 7, 7, 7, 7, 7, 7, 9, 7, 8, 7, 9, 10, 9, 10, 7, 7, 10, 7, 7, 7, 7, 7, 6, 6, 7, 7, 3, 7, 6, 6, 8, 7, 7, 7, 8, 7, 7, 7, 7, 7, 9, 7, 7, 9, 10, 11, 6, 0, 0, 0, 3},
        new int[0]
    };
    static {
        // Type 1 draws the same glyphs from fontImage as type 0, so it takes the same widths.
        charWidths[1] = charWidths[0];
    }
    public static Random random = new Random();

    public static void loadStrings(String name) {
        lines = null;
        try {
            // Both resources are looked up through String's class, so names resolve from the root
            // only when they start with '/'.
            InputStream stream = name.getClass().getResourceAsStream(new StringBuffer().append(name).append(".str").toString());
            DataInputStream dis = new DataInputStream(stream);
            InputStream fontStream = name.getClass().getResourceAsStream("/font.str");
            DataInputStream fontDis = new DataInputStream(fontStream);
            int ch;
            // font.str lists the character codes in glyph order
            while ((ch = fontDis.read()) != -1) fontCodes.addElement(new Integer(ch));
            lines = new Vector();
            int count = 0;
            String line = "";
            int read;
            // Each byte becomes one char; LF ends a line, CR is dropped, and text after the last
            // LF is not stored.
            while ((read = dis.read()) != -1) {
                if (read == 10) {
                    lines.addElement(line);
                    line = "";
                    count++;
                } else if (read != 13) line = new StringBuffer().append(line).append((char) read).toString();
            }
            // One zeroed int per stored line.
            lineFlags = new int[count][];
            for (int i = 0; i < count; i++) {
                lineFlags[i] = new int[1];
            }
            dis.close();
            fontDis.close();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * gap pixels follow each glyph; type selects the width table and, when 1, paints blanks white.
     */
    public static void drawText(Graphics graphics, int x, int y, String text, int gap, int type) {
        int baseX = x;
        for (int i = 0; i < text.length(); i++) {
            int index = fontCodes.indexOf(new Integer(text.charAt(i)));
            // A character missing from the font (-1) is skipped, as measureText skips it.
            if (index < 0) continue;
            // glyph 79 starts a new line, 80 is a blank, 81 ends the text
            if (index == 79) {
                y += 12 + gap;
                x = baseX;
                continue;
            }
            if (index == 80) {
                if (type == 1) {
                    graphics.setColor(16777215);
                    graphics.setClip(x, y, charWidths[type][index], 12);
                    graphics.fillRect(x, y, charWidths[type][index], 12);
                }
                x += charWidths[type][index] + gap;
                continue;
            }
            if (index == 81) return;
            drawChar(graphics, x, y, index);
            x += charWidths[type][index] + gap;
        }
    }

    public static void drawChar(Graphics graphics, int x, int y, int glyphIndex) {
        // the font image holds 11x12 glyphs, eight per row
        int charX = glyphIndex & 7;
        // Glyph 19 is column 3, row 2, so the image is drawn 33 pixels left and 24 up and the clip
        // shows only that cell.
        int charY = (glyphIndex & 248) >> 3;
        graphics.setClip(x, y, 11, 12);
        graphics.drawImage(fontImage, x - charX * 11, y - charY * 12, 0);
    }

    public static int measureText(String text, int gap, int fontType) {
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            int index = fontCodes.indexOf(new Integer(text.charAt(i)));
            // Unknown characters (-1) add nothing; code 255 is measured as a blank.
            // Each counted glyph adds its gap, so the width includes a trailing gap.
            if (index >= 0) {
                if (index == 255) index = 80;
                // The table's 81 entries cover glyphs 0 to 80, so the end marker 81 adds nothing.
                if (charWidths[fontType].length > index) totalWidth += charWidths[fontType][index] + gap;
            }
        }
        return totalWidth;
    }

    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception exception) {
            // Returns null when the image cannot be created.
            return null;
        }
        return image;
    }

    public static int randomInt(int max) {
        // The remainder lies strictly between -max and max, so the result is 0 to max - 1; max of
        // 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % max);
    }
}
