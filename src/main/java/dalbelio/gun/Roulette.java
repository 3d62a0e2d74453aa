/*
 * MIDlet entry point: each startApp builds a new RouletteCanvas, makes it the current screen and
 * runs it on its own thread. The static instance, set in the constructor, lets other classes reach
 * the canvas and quitApp.
 */
package dalbelio.gun;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RouletteCanvas;

public class Roulette extends MIDlet {
    public RouletteCanvas canvas;

    public static Roulette instance = null;

    public Roulette() {
        instance = this;
    }

    public void startApp() {
        canvas = new RouletteCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public static Roulette getInstance() {
        return instance;
    }
}
