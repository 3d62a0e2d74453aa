package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NicknameTest {
    @Test
    public void nicknameIsTypedOnTheLetterGridAfterAnOpponentsTurn() throws Exception {
        Phone phone = Phone.menu();
        phone.newGame();
        phone.playerTurn(false, 1);
        phone.waitFor(22);
        phone.press('*');
        phone.waitFor(0);

        phone.keys("885");
        phone.waitFor(1);
        phone.keys("88*");
        phone.waitFor(100);
        assertEquals("PLAYER", phone.get("typedText"));
        // Six deletes empty "PLAYER"; each group of moves ends in fire, which adds one letter.
        phone.keys("******");
        assertEquals("", phone.get("typedText"));
        phone.keys("65" + "8665" + "2445");
        assertEquals("BOB", phone.get("typedText"));
        phone.press('#');
        phone.waitFor(1);
        assertEquals("BOB", phone.get("nickname"));
        assertEquals("Name:_BOB", phone.line(78));
    }
}
