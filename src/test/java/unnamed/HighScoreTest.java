/*
 * Wins all three levels, seeds the high-score table around the final score, and checks that the
 * new entry ranks below an equal older score in both the popup text and the table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void aGameWonAgainstAllThreeEntersTheTableBelowATie() throws Exception {
        Phone phone = Phone.menu();
        phone.press('5');
        phone.waitFor(30);
        phone.press('#');
        for (int level = 0; level < 3; level++) {
            phone.waitFor(28);
            assertEquals(level, phone.getInt("level"));
            phone.press('#');
            phone.playerTurn(false, 1);
            phone.opponentTurn(0);
            if (level < 2) phone.press('#');
        }
        // The total entered is score plus pendingScore, the same sum the popup text is checked
        // against.
        int score = phone.getInt("score") + phone.getInt("pendingScore");
        int[] scores = (int[]) phone.get("highScores");
        String[] names = (String[]) phone.get("highScoreNames");
        // With the seeded scores one above, equal to and one below the total, the new entry must
        // land third, after B's tie.
        scores[0] = score + 1;
        scores[1] = score;
        scores[2] = score - 1;
        names[0] = "A";
        names[1] = "B";
        names[2] = "C";
        phone.press('#');
        phone.waitFor(29);
        assertEquals(phone.line(73) + score + phone.line(38), Phone.read(phone.get("popup"), "text"));

        phone.press('#');
        phone.waitFor(0);
        phone.keys("888885");
        phone.waitFor(31);
        // The fifth row shows an empty name and 0, and C moves down to fourth.
        assertEquals(phone.line(71) + "^^1:_A_" + (score + 1) + "^2:_B_" + score + "^3:_PLAYER_" + score
                + "^4:_C_" + (score - 1) + "^5:__0", phone.get("currentText"));
    }
}
