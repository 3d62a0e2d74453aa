/*
 * Opens the help popup, checks that its text is string 0, and checks that each up or down moves
 * the scroll offset by one, stopping at 0 and at lines minus visibleCount. It then opens a second
 * popup, whose text may fit without scrolling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpPopupsOpenScrollWithinTheirTextAndReturnToTheMenu() throws Exception {
        Phone phone = Phone.menu();
        phone.keys("85");
        phone.waitFor(2);
        Object popup = phone.get("popup");
        assertEquals(phone.line(0), Phone.read(popup, "text"));
        int lines = ((String[]) Phone.read(popup, "lines")).length;
        int visible = (Integer) Phone.read(popup, "visibleCount");
        assertTrue(lines > visible);
        phone.press('8');
        assertEquals(1, Phone.read(popup, "scrollOffset"));
        // Pressing down once per line, more times than can scroll, shows that the offset stops at
        // its limit instead of wrapping.
        for (int i = 0; i < lines; i++) phone.press('8');
        assertEquals(lines - visible, Phone.read(popup, "scrollOffset"));
        phone.press('2');
        assertEquals(lines - visible - 1, Phone.read(popup, "scrollOffset"));
        for (int i = 0; i < lines; i++) phone.press('2');
        assertEquals(0, Phone.read(popup, "scrollOffset"));
        phone.press('#');
        phone.waitFor(0);

        phone.keys("8885");
        phone.waitFor(5);
        popup = phone.get("popup");
        assertEquals(phone.line(18), Phone.read(popup, "text"));
        phone.press('8');
        // most is the largest offset; when the text fits it is 0, and one down press must then
        // leave the offset at 0.
        int most = Math.max(0, ((String[]) Phone.read(popup, "lines")).length - (Integer) Phone.read(popup, "visibleCount"));
        assertEquals(Math.min(1, most), Phone.read(popup, "scrollOffset"));
        phone.press('#');
        phone.waitFor(0);
    }
}
