/*
 * Plays a single game: a spun and an unspun safe pull each raise the score, the opponent's death
 * moves to level 1 and the next opponent's name, and the player's death ends at the main menu with
 * New game first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleGameTest {
    @Test
    public void clicksScoreTheOpponentsDeathBringsTheNextAndThePlayersDeathEndsInTheMenu() throws Exception {
        Phone phone = Phone.menu();
        phone.press('5');
        phone.waitFor(30);
        assertEquals(phone.line(70), phone.get("currentText"));
        phone.press('#');
        phone.waitFor(28);
        assertEquals(phone.line(74), phone.get("opponentName"));
        phone.press('#');

        phone.playerTurn(true, 1);
        phone.waitFor(22);
        assertEquals(1, phone.getInt("spinCount"));
        int score = phone.getInt("score");
        assertTrue(score >= 100);
        // The opponent survives chamber 2, then the player pulls safely again without spinning.
        phone.opponentTurn(2);
        phone.playerTurn(false, 3);
        phone.waitFor(22);
        assertTrue(phone.getInt("score") > score);
        // Chamber 0 kills the opponent, and opponentTurn also empties his safe stops for the
        // level.
        phone.opponentTurn(0);
        phone.press('#');
        phone.waitFor(28);
        assertEquals(1, phone.getInt("level"));
        assertEquals(phone.line(75), phone.get("opponentName"));
        phone.press('#');

        phone.playerTurn(false, 0);
        phone.until("shooting", Boolean.TRUE);
        // The line shown while shooting must be one of strings 40 to 46.
        int text = ((java.util.Vector) phone.getStatic("unnamed.TextRenderer", "lines")).indexOf(phone.get("currentText"));
        assertTrue(text >= 40 && text <= 46);
        phone.until("revealing", Boolean.FALSE);
        phone.press('*');
        phone.waitFor(0);
        // Label 1, New game, is back after the player's death.
        assertEquals(1, ((int[][]) phone.get("menuItems"))[0][0]);
    }
}
