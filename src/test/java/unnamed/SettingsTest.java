/*
 * Checks that music and vibration toggle together with their label indices, music with '*' and
 * vibration with left and right, and that '#' returns to the main menu with the cursor on the
 * third item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void musicAndVibrationToggleWithTheirLabels() throws Exception {
        Phone phone = Phone.menu();
        phone.keys("885");
        phone.waitFor(1);
        // labels is the game's own row array, so the later asserts see its updates in place.
        int[] labels = ((int[][]) phone.get("menuItems"))[1];
        assertEquals(10, labels[0]);
        assertEquals(12, labels[1]);
        phone.press('*');
        assertEquals(Boolean.TRUE, phone.get("musicEnabled"));
        assertEquals(9, labels[0]);
        phone.keys("86");
        assertEquals(Boolean.TRUE, phone.get("vibrationEnabled"));
        assertEquals(11, labels[1]);
        phone.press('4');
        assertEquals(Boolean.FALSE, phone.get("vibrationEnabled"));
        assertEquals(12, labels[1]);
        phone.press('#');
        phone.waitFor(0);
        assertEquals(2, phone.getInt("selected"));
        assertEquals(Boolean.TRUE, phone.get("musicEnabled"));
    }
}
