/*
 * Checks SoundPlayer with music on and off. With music on, a spin, a click and a shot each load
 * their own MIDI resource, and each new player closes the last. With music off, a spin and a shot
 * leave the last player and resource as they were.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    @Test
    public void withMusicOnASpinAClickAndAShotEachMakeTheirPlayerAndWithMusicOffNone() throws Exception {
        Phone phone = Phone.menu();
        phone.keys("885");
        phone.waitFor(1);
        // '*' turns music on and '#' returns; two ups then move the cursor from the third item
        // back to the first.
        phone.keys("*#");
        phone.waitFor(0);
        phone.keys("22");
        phone.newGame();
        phone.spinOrRaise(true);
        assertEquals("/spin.mid", sound(phone));
        Player spin = (Player) phone.getStatic("unnamed.SoundPlayer", "player");
        phone.pull(1);
        phone.waitFor(22);
        assertEquals("/click.mid", sound(phone));
        // The next sound closes the player before it.
        assertEquals(Player.CLOSED, spin.getState());
        phone.opponentTurn(0);
        assertEquals("/shot.mid", sound(phone));
        phone.press('#');
        phone.waitFor(28);
        phone.press('#');
        phone.playerTurn(false, 1);
        phone.waitFor(22);

        phone.press('*');
        phone.waitFor(0);
        phone.keys("885");
        phone.waitFor(1);
        // The same keys now turn music off.
        phone.keys("*#");
        phone.waitFor(0);
        Object player = phone.getStatic("unnamed.SoundPlayer", "player");
        // Two ups and fire pick the first item, which resumes the game at the opponent's turn, as
        // in ContinueTest.
        phone.keys("225");
        phone.opponentTurn(1);
        // A spin and a shot with music off must leave SoundPlayer's state alone.
        phone.playerTurn(true, 0);
        phone.until("shooting", Boolean.TRUE);
        assertSame(player, phone.getStatic("unnamed.SoundPlayer", "player"));
        assertEquals("/click.mid", sound(phone));
    }

    private static Object sound(Phone phone) throws Exception {
        return phone.getStatic("unnamed.SoundPlayer", "resourceName");
    }
}
