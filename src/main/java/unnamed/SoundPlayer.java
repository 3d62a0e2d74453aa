/*
 * Plays one sound resource at a time through a shared MMAPI Player. play closes the previous
 * player, builds a new one from the resource with the canvas as its listener, realizes it and sets
 * its loop count, and start then begins playback. Any failure is swallowed.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import dalbelio.gun.Roulette;

public final class SoundPlayer {
    public static Player player = null;
    public static String resourceName = "";

    public final void play(String resourceName, String contentType, int loopCount) {
        try {
            // The earlier player is closed, which stops it and releases its stream.
            close();
            player = null;
            player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), contentType);
            // Roulette.instance must be set, so sounds can be prepared only while the MIDlet is
            // running.
            player.addPlayerListener(Roulette.instance.canvas);
            if (player != null) {
                player.realize();
                player.setLoopCount(loopCount);
                SoundPlayer.resourceName = resourceName;
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    public static void start() {
        try {
            player.start();
            return;
        } catch (Exception exception) {
            return;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
                return;
            } catch (Exception exception) {
                return;
            }
        }
    }

    public static void close() {
        if (player != null) player.close();
    }
}
