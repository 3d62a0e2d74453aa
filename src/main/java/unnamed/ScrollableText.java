/*
 * Word-wraps a string into lines that fit a pixel width and draws a window of them beside a
 * vertical scroll bar. The constructor lays the text out through wrapText and layout, which fill
 * lines, contentWidth and contentHeight. scrollUp and scrollDown move scrollOffset, and paint
 * draws the lines from that offset. Measuring and drawing go through TextRenderer, so its font
 * must be loaded first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableText {
    public int contentWidth;
    public String text;
    private int alignment;
    private int visibleCount = 0;
    public int contentHeight;
    public String[] lines;
    public int lineGap = 2;
    private int scrollOffset = 0;

    public ScrollableText(String text, int width, int height, int alignment) {
        setup(text, width, alignment);
        // Content taller than the box is laid out again 5 pixels narrower: 3 for the scroll bar
        // drawn at the right and 2 of margin.
        if (height < contentHeight) setup(text, width - 3 - 2, alignment);
        // 13 pixels is the row pitch drawLines uses, so a height of 60 shows 4 lines.
        visibleCount = height / 13;
    }

    private void setup(String text, int width, int alignment) {
        this.alignment = alignment;
        this.text = text;
        layout(width);
    }

    public final void scrollDown() {
        // The offset stops at lines.length - visibleCount, e.g. 6 for 10 lines with 4 visible, so
        // the last window is full.
        if (lines.length > visibleCount) {
            scrollOffset++;
            if (lines.length - visibleCount < scrollOffset) scrollOffset = lines.length - visibleCount;
        }
    }

    public final void scrollUp() {
        scrollOffset--;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    private void drawScrollBar(Graphics graphics, int x, int y, int width, int height) {
        // The track is the height rounded down to whole 13-pixel rows, and the 20-pixel thumb
        // travels over the rest: height 60 gives 52 and a travel of 33, so offset 3 of a range of
        // 6 puts the thumb 16 pixels down.
        int actualHeight = height / 13 * 13;
        int range = lines.length - visibleCount;
        if (range <= 0) return;
        int totalTrack = actualHeight - 20 + 1;
        int thumbOffset = totalTrack * scrollOffset / range;
        int thumbY = y + thumbOffset;
        // Bar and thumb are 3 pixels wide, just right of the text; the track is filled first, then
        // the thumb over it in a second colour.
        int thumbX = x + width;
        graphics.setColor(11610666);
        graphics.setClip(thumbX, y, 3, height - 1);
        graphics.fillRect(thumbX, y, 3, height - 1);
        graphics.setColor(16439060);
        graphics.setClip(thumbX, thumbY, 3, 20);
        graphics.fillRect(thumbX, thumbY, 3, 20);
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics) {
        // Short content is centred vertically with no bar; otherwise the bar is drawn and the text
        // gives up its 3 pixels.
        if (contentHeight < height) {
            y += (height - contentHeight) / 2;
        } else {
            drawScrollBar(graphics, x, y, width, height);
            width -= 3;
        }
        drawLines(x, y, width, graphics, scrollOffset, visibleCount);
        // This rule uses the colour and clip left by the earlier drawing calls.
        graphics.drawLine(x, y + height, x + width, y + height);
    }

    private int drawLines(int x, int y, int width, Graphics graphics, int startIndex, int maxLines) {
        // alignment 0 right-aligns each line, 1 centres it, any other value leaves it at x.
        // Returns the index one past the last line drawn.
        int endIndex = Math.min(lines.length, startIndex + maxLines);
        for (int i = startIndex; i < endIndex; i++) {
            String lineText = lines[i];
            int textWidth = TextRenderer.measureText(lineText, 1, 0);
            int lineX = x;
            if (alignment == 0) {
                lineX = x + width - textWidth;
            } else if (alignment == 1) {
                lineX = x + (width - textWidth) / 2;
            }
            TextRenderer.drawText(graphics, lineX, y, lineText, 1, 0);
            y += 13;
        }
        return endIndex;
    }

    private void layout(int width) {
        String[] wrappedLines = wrapText(text, width);
        // 12 pixels per line plus lineGap between lines: 3 lines with a gap of 2 give 3*14-2 = 40.
        contentHeight = wrappedLines.length * (12 + lineGap) - lineGap;
        int maxLineWidth = 0;
        for (int i = 0; i < wrappedLines.length; i++) {
            String lineText = wrappedLines[i];
            int lineWidth = TextRenderer.measureText(lineText, 1, 0);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        contentWidth = maxLineWidth;
        lines = wrappedLines;
    }

    // '^' forces a line break, '_' marks where a long line may be wrapped
    private static String[] wrapText(String text, int maxWidth) {
        // Text that fits is split only at '^'; wider text is cut at each '^' and each piece still
        // too wide is broken further.
        int caretIndex = text.indexOf('^');
        boolean hasSpecialBreak = (caretIndex != -1);
        int textWidth = TextRenderer.measureText(text, 1, 0);

        if (textWidth <= maxWidth) {
            if (hasSpecialBreak) {
                int lastCaret = 0;
                ObjectList segments = null;
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    char ch = chars[i];
                    if (ch == '^') {
                        if (segments == null) segments = new ObjectList();
                        // Each '^' closes the segment before it and is dropped, so "ab^cd" gives
                        // "ab" and "cd".
                        segments.add(new String(chars, lastCaret, i - lastCaret));
                        lastCaret = i + 1;
                    }
                }
                if (segments == null) return new String[]{text};
                segments.add(new String(chars, lastCaret, chars.length - lastCaret));
                return (String[]) segments.toArray(new String[segments.count]);
            }
            return new String[]{text};
        } else {
            ObjectList resultLines = new ObjectList();
            if (hasSpecialBreak) {
                int startIndex = 0;
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    char ch = chars[i];
                    // A segment ends at each '^' or at the final character, which is included.
                    if (ch == '^' || i == chars.length - 1) {
                        String part;
                        if (i == chars.length - 1)
                            part = new String(chars, startIndex, 1 + i - startIndex);
                        else
                            part = new String(chars, startIndex, i - startIndex);

                        int partWidth = TextRenderer.measureText(part, 1, 0);
                        if (partWidth > maxWidth) {
                            char[] partChars = part.toCharArray();
                            // Widths are scaled by 100 to keep two decimals: 20 characters over
                            // 200 pixels give 1000, so with maxWidth 50 the estimate is
                            // 100*50/1000 = 5 characters per line.
                            int avgCharWidth = 100 * partWidth / partChars.length;
                            int pos = 0;
                            while (true) {
                                int charsPerLine = 100 * maxWidth / avgCharWidth;
                                int breakPos = charsPerLine + pos;
                                if (breakPos >= partChars.length) {
                                    resultLines.add(new String(partChars, pos, partChars.length - pos));
                                    break;
                                }
                                // From the estimate the scan walks back to the nearest '_' not
                                // before pos; if none exists, the line is cut at the estimate.
                                while (partChars[breakPos] != '_') {
                                    if (--breakPos < pos) {
                                        breakPos = charsPerLine + pos;
                                        break;
                                    }
                                }
                                resultLines.add(new String(partChars, pos, breakPos - pos));
                                // An underscore used as a break is dropped; a hard cut keeps its
                                // character for the next line.
                                if (partChars[breakPos] == '_') pos = breakPos + 1;
                                else pos = breakPos;
                            }
                        } else {
                            resultLines.add(part);
                        }
                        startIndex = i + 1;
                    }
                }
            } else {
                char[] chars = text.toCharArray();
                int avgCharWidth = 100 * textWidth / chars.length;
                int pos = 0;
                while (true) {
                    int charsPerLine = 100 * maxWidth / avgCharWidth;
                    int breakPos = charsPerLine + pos;
                    if (breakPos >= chars.length) {
                        resultLines.add(new String(chars, pos, chars.length - pos));
                        break;
                    }
                    while (chars[breakPos] != '_') {
                        if (--breakPos < pos) {
                            breakPos = charsPerLine + pos;
                            break;
                        }
                    }
                    resultLines.add(new String(chars, pos, breakPos - pos));
                    if (chars[breakPos] == '_') pos = breakPos + 1;
                    else pos = breakPos;
                }
            }
            return (String[]) resultLines.toArray(new String[resultLines.count]);
        }
    }
}
