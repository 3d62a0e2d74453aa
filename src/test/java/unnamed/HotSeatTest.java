/*
 * Plays a three-seat hot-seat game: it raises the count to 3, steps and renames seats, then shoots
 * seats until one is left and checks the winner popup.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HotSeatTest {
    @Test
    public void seatsTakeTurnsAndEachShotRemovesOneUntilTheWinnerIsLeft() throws Exception {
        Phone phone = Phone.menu();
        phone.keys("88885");
        phone.waitFor(4);
        // The count starts at 2, and up raises it to 3.
        phone.press('2');
        assertEquals(3, phone.getInt("playerCount"));
        phone.press('#');
        phone.waitFor(26);
        // Right and left step the first seat's name index from 54 to 55 and back.
        phone.press('6');
        assertEquals(55, ((int[]) phone.get("nameIndices"))[0]);
        phone.press('4');
        assertEquals(54, ((int[]) phone.get("nameIndices"))[0]);
        // Down selects the second seat, whose name is string 55, "Boris"; '*' deletes a letter and
        // '#' confirms, and this rewrites that strings line to "Bori".
        phone.keys("85");
        phone.waitFor(100);
        assertEquals("Boris", phone.get("typedText"));
        phone.keys("*#");
        phone.waitFor(26);
        assertEquals("Bori", phone.line(55));

        phone.press('#');
        phone.waitFor(25);
        assertEquals(phone.line(52) + "_Anna", phone.get("currentText"));
        phone.press('#');
        phone.playerTurn(false, 1);
        phone.waitFor(25);
        // The first seat survived a safe pull, and seatScores holds at least 100 for it.
        int winnerScore = ((int[]) phone.get("seatScores"))[0];
        assertTrue(winnerScore >= 100);
        assertEquals(phone.line(52) + "_Bori", phone.get("currentText"));
        phone.press('#');
        // The second seat takes the bullet.
        phone.playerTurn(false, 0);
        phone.waitFor(25);
        // The middle seat is gone; the seat after it moves into its place and plays next.
        assertArrayEquals(new int[] {54, 56}, (int[]) phone.get("nameIndices"));
        assertEquals(phone.line(52) + "_Clara", phone.get("currentText"));
        phone.press('#');
        phone.playerTurn(false, 0);
        // The third seat is shot too, so seat 0 wins, and the popup shows its name with the score
        // it earned in its one safe turn.
        phone.waitFor(27);
        assertEquals(0, phone.getInt("seatIndex"));
        assertEquals("Anna" + phone.line(66) + winnerScore, Phone.read(phone.get("popup"), "text"));
        phone.press('#');
        phone.waitFor(0);
    }
}
