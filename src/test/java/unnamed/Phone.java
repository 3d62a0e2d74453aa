package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless runner, presses keys as the phone sends them and
 * reads the running game's fields. The game's classes come from MicroEmulator's loader, so they
 * are reached by reflection only.
 */
public final class Phone {
    public final MIDlet midlet;
    public final Object canvas;

    private Phone(MIDlet midlet, Object canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** rms is "memory" or "file"; returns once the canvas exists, while the load bar may still run. */
    public static Phone start(String rms) throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", rms, "dalbelio.gun.Roulette"});
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != old && midlet.getClass().getName().equals("dalbelio.gun.Roulette")) {
                Object canvas = midlet.getClass().getField("canvas").get(midlet);
                if (canvas != null) return new Phone(midlet, canvas);
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the game and waits for the main menu. */
    public static Phone menu() throws Exception {
        Phone phone = start("memory");
        phone.waitFor(0);
        return phone;
    }

    /** Selects New game on the main menu's cursor and goes through both intros to the player's turn. */
    public void newGame() throws Exception {
        press('5');
        waitFor(30);
        press('#');
        waitFor(28);
        press('#');
    }

    /** Keys: '2' up, '8' down, '4' left, '6' right, '5' fire, '*' left soft key, '#' right soft key. */
    public void press(char key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        afterNextFrame();
        display.keyReleased(key);
    }

    /**
     * Returns once the frame after the queued events has run. Key events and frames share
     * MicroEmulator's one event queue, and the frame loop is always queued while another event
     * runs, so a marker queued from a marker runs after that frame's handleInput.
     */
    private void afterNextFrame() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display display = Display.getDisplay(midlet);
        display.callSerially(() -> display.callSerially(done::countDown));
        if (!done.await(15, TimeUnit.SECONDS)) throw new AssertionError("the frame loop stopped");
    }

    public void keys(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) press(keys.charAt(i));
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    public void until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on screen " + get("screen"));
            Thread.sleep(1);
        }
    }

    /**
     * Plays the player's turn from the arm's decision point: '*' spins the cylinder, or '#' raises
     * the gun; once the mark stops, the chamber is set (0 is the bullet) and '#' pulls the trigger.
     */
    public void playerTurn(boolean spin, int chamber) throws Exception {
        spinOrRaise(spin);
        pull(chamber);
    }

    public void spinOrRaise(boolean spin) throws Exception {
        until(() -> getInt("screen") == 23 && getInt("plRhFrame") == 4 && get("frozen").equals(Boolean.FALSE));
        press(spin ? '*' : '#');
        int last = ((Object[]) get("plRhFrames")).length - 1;
        until(() -> getInt("plRhFrame") == last && get("landed").equals(Boolean.FALSE));
    }

    public void pull(int chamber) throws Exception {
        set("chamber", Integer.valueOf(chamber));
        press('#');
    }

    /**
     * Waits for the opponent's hand to stop at his head and sets the chamber; 0 is the shot, so
     * the level's safe stops are spent too. Returns when the shot has played or his turn is over.
     */
    public void opponentTurn(int chamber) throws Exception {
        int last = ((Object[]) get("handFrames")).length - 1;
        until(() -> getInt("screen") == 22 && getInt("handFrame") == last);
        if (chamber == 0) set("safeStops", new byte[3]);
        set("chamber", Integer.valueOf(chamber));
        int body = ((Object[]) get("bodyFrames")).length - 1;
        until(() -> chamber == 0 ? getInt("bodyFrame") == body : getInt("screen") == 23);
    }

    /** Waits until the game is on the given screen. */
    public void waitFor(int screen) throws Exception {
        until("screen", Integer.valueOf(screen));
    }

    public void until(String field, Object value) throws Exception {
        until(() -> value.equals(get(field)));
    }

    public Object get(String name) throws Exception {
        return read(canvas, name);
    }

    /** A field of a game object, such as the canvas's popup. */
    public static Object read(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    public void set(String name, Object value) throws Exception {
        field(canvas.getClass(), name).set(canvas, value);
    }

    public int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    /** A static field of another game class, such as TextRenderer.lines. */
    public Object getStatic(String className, String name) throws Exception {
        return field(canvas.getClass().getClassLoader().loadClass(className), name).get(null);
    }

    /** Line i of the strings file as the game holds it. */
    public String line(int i) throws Exception {
        return (String) ((java.util.Vector) getStatic("unnamed.TextRenderer", "lines")).elementAt(i);
    }

    private static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
