/*
 * Points user.home at a temporary folder and restarts the MIDlet on the file record store after
 * each Exit, checking what the new instance reads back. The first round changes music, vibration,
 * score, one high-score entry and the player count. The second round edits a seat name and plays a
 * hot-seat game. The finally block puts user.home back even when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExitTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Fires the current menu item, so the caller must have moved the cursor to Exit first. It
     * waits for Roulette's static instance to clear before starting a new MIDlet, so the new one
     * reads what the old one wrote, then waits for the new main menu.
     */
    private static Phone exitAndRestart(Phone phone) throws Exception {
        phone.press('5');
        phone.until(() -> phone.getStatic("dalbelio.gun.Roulette", "instance") == null);
        Phone next = Phone.start("file");
        next.waitFor(0);
        return next;
    }

    @Test
    public void exitSavesWhatTheNextStartReadsBack() throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        try {
            Phone phone = Phone.start("file");
            phone.waitFor(0);
            // Down twice and fire opens settings; '*' turns music on, '8' moves down and '*' turns
            // vibration on, which the asserts after the restart expect, and '#' returns.
            phone.keys("885");
            phone.waitFor(1);
            phone.keys("*8*#");
            phone.waitFor(0);
            // Settings returns with the cursor on the third item, index 2, so two ups bring it
            // back to the first item before newGame fires it.
            phone.keys("22");
            phone.newGame();
            phone.playerTurn(false, 1);
            phone.waitFor(22);
            phone.press('*');
            phone.waitFor(0);
            // The top high-score entry is overwritten in the live arrays, so it survives the
            // restart only if Exit stores the table.
            int score = phone.getInt("score");
            ((int[]) phone.get("highScores"))[0] = 900;
            ((String[]) phone.get("highScoreNames"))[0] = "BOB";
            // The player count goes up without the names screen; then Exit.
            phone.keys("88885");
            phone.waitFor(4);
            phone.press('2');
            phone.press('*');
            phone.waitFor(0);
            phone.keys("88");
            phone = exitAndRestart(phone);

            // Label 9 is the music-on label, as SettingsTest also shows.
            assertEquals(Boolean.TRUE, phone.get("musicEnabled"));
            assertEquals(Boolean.TRUE, phone.get("vibrationEnabled"));
            assertEquals(9, ((int[][]) phone.get("menuItems"))[1][0]);
            assertEquals(3, phone.getInt("playerCount"));
            assertEquals(score, phone.getInt("score"));
            assertEquals(2, ((int[][]) phone.get("menuItems"))[0][0]);
            assertEquals(900, ((int[]) phone.get("highScores"))[0]);
            assertEquals("BOB", ((String[]) phone.get("highScoreNames"))[0]);

            // A hot-seat game in which a seat is shot; the first seat's name was edited.
            phone.keys("88885");
            phone.waitFor(4);
            phone.press('#');
            // Fire on the first seat opens the letter grid; '*' deletes a letter and '#' confirms,
            // so string 54 becomes "Ann".
            phone.waitFor(26);
            phone.press('5');
            phone.waitFor(100);
            phone.keys("*#");
            phone.waitFor(26);
            phone.press('#');
            phone.waitFor(25);
            phone.press('#');
            // The first seat to play takes the bullet, so nameIndices drops from three seats to
            // two.
            phone.playerTurn(false, 0);
            phone.waitFor(25);
            assertEquals(2, ((int[]) phone.get("nameIndices")).length);
            phone.press('*');
            phone.waitFor(0);
            phone.keys("88");
            phone = exitAndRestart(phone);

            // The edited name and the untouched second seat name are read from the strings lines
            // of the restarted game, along with the settings saved in the first round.
            assertEquals("Ann", phone.line(54));
            assertEquals("Boris", phone.line(55));
            assertEquals(3, phone.getInt("playerCount"));
            assertEquals(Boolean.TRUE, phone.get("musicEnabled"));
            assertEquals(900, ((int[]) phone.get("highScores"))[0]);
            assertTrue(score > 0);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}
