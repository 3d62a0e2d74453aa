/*
 * Checks the wrap and stop rules of the menus and the letter grid: the player count wraps between
 * 2 and 6, seat names wrap between 54 and 65, the seat cursor wraps, and the grid clamps at its
 * edges.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuRulesTest {
    @Test
    public void playerCountAndSeatNamesWrapAtTheirEnds() throws Exception {
        Phone phone = Phone.menu();
        phone.keys("88885");
        phone.waitFor(4);
        // From the default 2, down wraps to 6 and up from 6 wraps back to 2; right and left step
        // by one.
        phone.press('8');
        assertEquals(6, phone.getInt("playerCount"));
        phone.press('2');
        assertEquals(2, phone.getInt("playerCount"));
        phone.press('6');
        assertEquals(3, phone.getInt("playerCount"));
        phone.press('4');
        assertEquals(2, phone.getInt("playerCount"));

        phone.press('5');
        phone.waitFor(26);
        // Left from 54 wraps to the last name index, 65, and right wraps back to 54.
        phone.press('4');
        assertEquals(65, ((int[]) phone.get("nameIndices"))[0]);
        phone.press('6');
        assertEquals(54, ((int[]) phone.get("nameIndices"))[0]);
        // The seat menu is as long as the seat count, so the cursor wraps within two seats.
        phone.press('2');
        assertEquals(1, phone.getInt("selected"));
        phone.press('8');
        assertEquals(0, phone.getInt("selected"));
    }

    @Test
    public void nameGridStopsAtItsEdgesAndNamesAtSevenLetters() throws Exception {
        Phone phone = Phone.menu();
        phone.keys("885");
        phone.waitFor(1);
        // In settings, down twice and '*' open the letter grid holding the nickname.
        phone.keys("88*");
        phone.waitFor(100);
        phone.keys("24");
        assertEquals(16, phone.getInt("cursorIndex"));
        phone.keys("888");
        assertEquals(38, phone.getInt("cursorIndex"));
        phone.keys("6666666666");
        assertEquals(47, phone.getInt("cursorIndex"));
        // Ten rights reach 47, and up, right, down lands on 47 again, so the grid stops at its
        // edges.
        phone.keys("268");
        assertEquals(47, phone.getInt("cursorIndex"));
        // "PLAYER" has six letters, and two fires add just one, so a name stops at seven; eight
        // deletes on seven letters end on empty without failing.
        phone.keys("55");
        assertEquals("PLAYER*", phone.get("typedText"));
        phone.keys("********");
        assertEquals("", phone.get("typedText"));
    }
}
