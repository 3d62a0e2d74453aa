/*
 * Plays one safe pull in a new game, leaves with the left soft key, then resumes from the main
 * menu's first item and checks that the level, score and opponent name come through unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueResumesTheSameOpponentLevelAndScore() throws Exception {
        Phone phone = Phone.menu();
        phone.newGame();
        phone.playerTurn(false, 1);
        phone.waitFor(22);
        int score = phone.getInt("score");
        assertTrue(score > 0);
        phone.press('*');
        phone.waitFor(0);
        // After a game has been left, the first menu item carries string 2 in place of New game's
        // string 1.
        assertEquals(2, ((int[][]) phone.get("menuItems"))[0][0]);

        // Fire on that item skips both intros and lands straight back on the opponent's turn.
        phone.press('5');
        phone.waitFor(22);
        assertEquals(0, phone.getInt("level"));
        assertEquals(score, phone.getInt("score"));
        assertEquals(phone.line(74), phone.get("opponentName"));
    }
}
