/*
 * Starts on the in-memory store, waits for the load bar to give way to the main menu, and checks
 * two strings lines, the first menu label and the default nickname.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadBarGivesWayToTheMainMenuReadFromTheStringsFile() throws Exception {
        Phone phone = Phone.start("memory");
        phone.waitFor(20);
        phone.waitFor(0);
        assertEquals("New_game", phone.line(1));
        assertEquals("High_scores", phone.line(71));
        int[][] items = (int[][]) phone.get("menuItems");
        assertEquals(1, items[0][0]);
        assertEquals("PLAYER", phone.get("nickname"));
    }
}
