/*
 * Runs the whole game on one full-screen canvas: each run() tick repaints, applies the latched key
 * to the current screen, advances that screen's state in update, and then calls enterScreen when a
 * handler or update has set nextScreen to a different value. Screen numbers select the drawing in
 * paint, the logic in update, the input rules in handleInput and the one-time setup in
 * enterScreen, so adding a screen means touching all four. Screens 22 and 23 are the opponent's
 * and the player's turns. They share the animation flags, the frame counters, offsetX/offsetY and
 * the chamber counter, and they hand control back and forth by setting nextScreen. All text comes
 * from TextRenderer.lines by index. Settings, scores, high scores and seat names go to the "gun"
 * record store when the quit entry is chosen and are read back during the first loading step.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import dalbelio.gun.Roulette;

/**
 * Implements Runnable so each run() is one game tick queued through Display.callSerially, and
 * PlayerListener so the background track can be restarted when it ends; all layout assumes a fixed
 * 176 by 204 drawing area.
 */
public final class RouletteCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * Scrollable message shown by the panel drawers on screens 2, 5, 25 and 27 to 31, and by
     * drawPlayerTurn after a shot; it is replaced whenever one of those screens is entered.
     */
    public ScrollableText popup;
    /**
     * Wrap width for the popups of screens 5, 27 and 31; it stays 0 until the first loading step
     * sets it to 116.
     */
    public static int panelWidth = 0;
    /**
     * Internal action code produced by mapKey (see the table above mapKey); 0 means no action and
     * is restored after every handleInput pass and on key release.
     */
    public int action = 0;
    /**
     * Latch set by mapKey for a recognised key; handleInput acts only while it is true and clears
     * it at the end of every tick, so one press gives at most one action.
     */
    public boolean keyHeld = false;
    public Image background = null;
    /**
     * Off-screen 176 by 204 image that the turn screens are composed into during update; paint
     * copies it to the display and then draws the overlay on top.
     */
    public Image backBuffer;
    public Graphics bufferGraphics;
    /**
     * Holds the tiled level background built by drawBackground; the turn drawers copy it first so
     * each frame starts from a clean backdrop.
     */
    public Image tableBuffer = null;
    public Image menuCursor = null;
    public Image table = null;
    /**
     * Frame images for the opponent's hand, body and right hand and for the player's body, right
     * hand and left arm; each array is paired with the offsets array of the same order, loaded
     * from the same animation file.
     */
    public Image[] handFrames;
    public Image[] bodyFrames;
    public Image[] rightHandFrames;
    public Image[] playerFrames;
    public Image[] plRhFrames;
    public Image[] leftArmFrames;
    public Image chair = null;
    public Image opponent = null;
    /**
     * Interface image drawn over the turn screens before the score and names.
     */
    private Image overlay;
    /**
     * Image with the marks drawn by drawOpponentMark and drawPlayerMark; it is swapped between the
     * opponent and player versions when each turn screen is entered.
     */
    private Image misc;
    private Image loadBar;
    /**
     * Drawn on screen 22 during the last two seconds of an opponent stop, at a position that
     * depends on level.
     */
    private Image highlight = null;
    /**
     * True while the hand is still on its way in and bounces are being counted; the mark drawers
     * clear it once bounceCount passes 2, and several soft-key and lock rules check that it is
     * false.
     */
    private boolean landed = true;
    /**
     * Starts at -1 so the first tick sees screen differ from nextScreen (20) and enters the
     * loading screen.
     */
    public int screen = -1;
    public int nextScreen = 20;
    /**
     * Selects the opponent, the background set, the intro text and highlight position, and must
     * stay within 0 to 2 because safeStops and several switches depend on it. update(21) lowers it
     * by one and enterScreen(24) raises it again, so starting or resuming replays the same level;
     * for example 0 becomes -1 and then 0.
     */
    public int level = 0;
    /**
     * Shared by both turn screens: during a shot they slide the falling body, and on screen 23 an
     * offsetY of 2 also switches drawPlayerTurn to its clipped left-arm drawing.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    private int menuGroup = 0;
    private int selected = 0;
    /**
     * These are indices into TextRenderer.lines, one array per menu group. Group 0 is the main
     * menu, whose first entry switches between 1 and 2 by newGame. Group 1 holds toggle labels: 9
     * or 10 for music and 11 or 12 for vibration. Group 3 is rebuilt with playerCount entries when
     * screen 26 is entered.
     */
    private int[][] menuItems = {
    	{   1,   3,   4,   6,   5,  71,   8 },
    	{  10,  12,  78                     },
    	{  13                               },
    	{                                   },
	};
    /**
     * Per-frame x,y offsets read from the animation files; hand and right-hand offsets are
     * relative to the body frame's offset.
     */
    private int[][] handOffsets;
    private int[][] bodyOffsets;
    private int[][] rhOffsets;
    private int[][] plOffsets;
    private int[][] plRhOffsets;
    private int[][] leftArmOffsets;
    private int handFrame = 0;
    private int bodyFrame = 0;
    private int rhFrame = 0;
    private int plFrame = 0;
    private int plRhFrame = 0;
    private int plLhFrame = 0;
    /**
     * Position counter for the shot: a locked stop with 0 plays the shot, and any other value is
     * stepped up with 5 wrapping to 0. It is re-randomised on every spin and at the start of each
     * level.
     */
    private int chamber = TextRenderer.randomInt(6);
    private int score = 0;
    /**
     * Opponent-turn winnings held until the level ends; they join score when screen 24 is entered
     * after the opponent's shot, or directly when level 2 ends from screen 22.
     */
    private int pendingScore = 0;
    /**
     * Number of clicks in a row since the last spin or level start; it multiplies the random part
     * of calcReward.
     */
    private int streak = 0;
    /**
     * Number of spins in the current level; each adds 250 to every later reward, and when it is
     * zero after enough turns a spin or shot is forced.
     */
    private int spinCount = 0;
    public String currentText = "";
    /**
     * Turn animation flags shared by screens 22 and 23: moving advances the hand frame, frozen
     * holds or rewinds it, hitPending and triggered drive a spin, fired records that a spin
     * happened this turn, locked marks that the stop was committed, and shooting plays the shot
     * animation.
     */
    private boolean moving = false;
    private boolean frozen = false;
    private boolean hitPending = false;
    private boolean shooting = false;
    /**
     * On screen 23 this is true while the player's turn is in progress; update(23) only runs its
     * turn logic while it is set, and drawPlayerTurn clears it once the body has slid off screen
     * after a shot.
     */
    private boolean revealing = false;
    private boolean triggered = false;
    private boolean fired = false;
    private boolean locked = false;
    /**
     * Makes the first new game of a run show the intro on screen 30; it is not saved, so it
     * returns each time the canvas is created.
     */
    private boolean showIntro = true;
    private boolean newGame = true;
    private boolean freshLevel = true;
    /**
     * Saved so a resumed level restarts on the same side: true after entering screen 23, false
     * after entering screen 22.
     */
    private boolean playerTurn = true;
    private boolean isMultiplayer = false;
    private int seatIndex = 0;
    /**
     * Number of seats, kept between 2 and 6 by the wrap-around on screen 4; it also sets how many
     * seat names saveGame and loadGame transfer.
     */
    private int playerCount = 2;
    /**
     * Per-seat scores and the TextRenderer.lines index of each seat's name (54 to 65); removeSeat
     * shrinks both arrays together, so they must keep the same length.
     */
    private int[] seatScores;
    private int[] nameIndices;
    /**
     * Running total of scores from seats removed by removeSeat, reset when screen 26 is entered.
     */
    private int removedScore = 0;
    private boolean musicEnabled = false;
    private boolean vibrationEnabled = false;
    /**
     * SoundPlayer's start, stop and close are static calls, and a new instance is made for each
     * sound played; this field is set to null when screens 24 and 30 stop the music, which
     * playerUpdate and enterScreen(0) check.
     */
    private SoundPlayer musicPlayer = new SoundPlayer();
    /**
     * Loading progress: update(20) runs one step per tick, and drawLoadBar uses the ratio initStep
     * / initSteps to draw the bar.
     */
    private int initStep = 0;
    private int initSteps = 8;
    private String opponentName;
    private String nickname = null;
    /**
     * Top five scores in descending order, with names in the parallel array; addHighScore keeps
     * the order.
     */
    private int[] highScores = new int[5];
    private String[] highScoreNames = { "", "", "", "", "" };
    /**
     * Timer for an opponent stop on the hand's last frame: stopStart 0 means not yet started, and
     * a stop resolves once stopDuration milliseconds have passed.
     */
    private long stopStart = 0L;
    private long stopDuration = 0L;
    /**
     * Time base for checkIdle; only checkIdle writes it.
     */
    private long idleStart = 0L;
    /**
     * Stops per level that can never fire on screen 22, indexed by level; entering screen 21
     * resets it to 2, 4 and 7.
     */
    private byte[] safeStops = { 2, 4, 6 };
    /**
     * Counts down once on each entry to screen 22, and on single-player entries to screen 23; once
     * it is below zero, the next opponent stop sets chamber to 0.
     */
    private int turnsLeft;
    /**
     * turnCount counts finished turns in the level; lastTurn is the turn of the last opponent
     * spin, used to force a spin after five turns without one.
     */
    private int turnCount = 0;
    private int lastTurn = 0;
    /**
     * Ticks spent on the last hand frame; the mark drawers clamp it at 2 and use 0, 1 or 2 to pick
     * which mark stage to draw.
     */
    private int bounceCount = 0;
    /**
     * Milliseconds the background stays shifted by checkIdle before it is redrawn in place.
     */
    private int idleGrace = 500;
    /**
     * Name-entry grid: cells cover font indices gridStart up to gridEnd - 1, columnCount per row.
     */
    public int gridStart = 16;
    public int gridEnd = 48;
    public int columnCount = 11;
    /**
     * This is the number of rows in the name-entry grid for the gridEnd - gridStart = 32
     * characters. It is computed once with columnCount 11, which gives 32 / 11 + 1 = 3 rows.
     */
    public int rowCount = (gridEnd - gridStart) / columnCount + 1;
    /**
     * Font index under the name-entry cursor, always between gridStart and gridEnd - 1.
     */
    public int cursorIndex = gridStart;
    /**
     * Text being edited on screen 100, up to 7 characters; returnScreen is the screen (1 or 26)
     * whose name gets the result.
     */
    public String typedText = "";
    public int returnScreen = 0;

    public RouletteCanvas() {
        setFullScreenMode(true);
    }
    
    /**
     * Draws the current screen from fields only; game state is advanced in update, except on
     * screen 25 and during a shot, where drawPlayerTurn also moves the body.
     */
    public final void paint(Graphics g) {
    	// Every branch below assumes a full-screen clip, because the panel and mark drawers leave
    	// a narrow clip set behind.
    	g.setClip(0, 0, 176, 204);
        switch (screen) {
            case 0:
            case 1:
            case 4:
            case 26:
            	g.setClip(0, 0, 176, 204);
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                g.drawImage(background, 0, 0, 0);
                drawMenu(g);
                break;
            case 2:
            case 5:
            case 27:
            case 29:
            	g.setClip(0, 0, 176, 204);
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                g.drawImage(background, 0, 0, 0);
                drawSizedPanel(g, 90, 89, 176, popup);
                break;
            case 20:
            	g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                g.drawImage(background, 0, 0, 0);
                drawLoadBar(g);
                break;
            case 22:
            	g.drawImage(backBuffer, 0, 0, 0);
            	// Shows the highlight only while the stop timer runs, in its last 2000 ms, on the
            	// hand's last frame and before the stop is locked; for example, with stopDuration
            	// 3000 it appears after 1000 ms.
            	if (!locked && stopStart != 0L && System.currentTimeMillis() - stopStart > stopDuration - 2000L && handFrame == handFrames.length - 1) {
            		switch (level) {
            			case 0:
            				g.drawImage(highlight, 83, 48, 0);
                            break;
            			case 1:
            				g.drawImage(highlight, 84, 49, 0);
                            break;
            			case 2:
            				g.drawImage(highlight, 81, 44, 0);
                            break;
            		}
            		g.setClip(0, 0, 176, 204);
            	}
            	g.drawImage(overlay, 0, 0, 0);
                drawScore(g);
                // Centers the opponent's name in a 57-pixel box starting at x 113; a 37-pixel name
                // is drawn at 113 + (57 - 37) / 2 = 123.
                TextRenderer.drawText(g, 113 + (57 - TextRenderer.measureText(opponentName, 0, 0)) / 2, 7, opponentName, 0, 0);
                break;
            case 23:
            	g.drawImage(backBuffer, 0, 0, 0);
            	g.drawImage(overlay, 0, 0, 0);
                drawScore(g);
                // In multiplayer, drawScore draws the seat name in this slot instead.
                if (!isMultiplayer)
                	TextRenderer.drawText(g, 113 + (57 - TextRenderer.measureText(nickname, 0, 0)) / 2, 7, nickname, 0, 0);
                break;
            case 24:
            	g.setClip(0, 0, 176, 204);
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                TextRenderer.drawText(g, (176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(72), 0, 0)) / 2, 102, (String)TextRenderer.lines.elementAt(72), 0, 0);
                g.setClip(0, 0, 176, 204);
                break;
            case 25:
                // Screen 25 puts the player's pose back to rest and redraws the buffer on every
                // paint, so the handoff popup for the next seat sits over a neutral table.
                offsetY = 0;
                plFrame = 0;
                plRhFrame = 0;
            	plLhFrame = 0;
                offsetX = 0;
                shooting = false;
                drawPlayerTurn(bufferGraphics);
                g.drawImage(backBuffer, 0, 0, 0);
                g.setColor(16776960);
                g.setClip(0, 0, 176, 204);
                g.drawImage(overlay, 0, 0, 0);
                drawPanel(g, popup.contentHeight, popup);
                g.setClip(0, 0, 176, 204);
                break;
            case 28:
            	g.setClip(0, 0, 176, 204);
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                g.drawImage(opponent, (176 - opponent.getWidth()) / 2, 10, 0);
                drawPanel(g, popup.contentHeight, popup);
                g.setClip(0, 0, 176, 204);
                break;
            case 30:
            	g.setClip(0, 0, 176, 204);
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                drawSizedPanel(g, -1, popup.contentHeight, popup.contentWidth + 10, popup);
                g.setClip(0, 0, 176, 204);
                break;
            case 31:
            	g.setClip(0, 0, 176, 204);
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                g.drawImage(background, 0, 0, 0);
                drawSizedPanel(g, 90, 89, 120, popup);
                break;
            case 100:
            	drawNameGrid(g);
            	break;
        }
        // Soft-key labels are drawn last so they sit above everything else on every screen.
        drawSoftKeys(g);
    }

    /**
     * One game tick: paint is requested first, then input, state and screen change, in that order,
     * so a nextScreen set by input or update takes effect in the same tick. The sleeps inside
     * update also stretch the tick.
     */
    public final void run() {
    	repaint();
        handleInput();
        update();
        // enterScreen runs only on a change, so its setup happens once per entry rather than every
        // tick.
        if (screen != nextScreen) enterScreen();
        checkIdle();
        try {
            Thread.sleep(40L);
        } catch (Exception ex) { }
        // The loop continues only while the application instance exists; each tick queues the next
        // one on the display thread.
        if (Roulette.instance != null) {
        	Display.getDisplay(Roulette.instance).callSerially(this);
        }
    }

    /**
     * Only maps the key to an action; handleInput applies it on the next tick.
     */
    public final void keyPressed(int keyCode) {
        mapKey(keyCode);
    }

    /**
     * Releasing any key clears the pending action, so handleInput only sees a press that is still
     * held at the next tick.
     */
    public final void keyReleased(int keyCode) {
        keyHeld = false;
        action = 0;
    }

    /**
     * Advances the state of the current screen once per tick; most screens need no per-tick work
     * and fall through the switch.
     */
    private void update() {
        switch (screen) {
        	// The quit entry saves before asking the application to quit.
        	case 6:
    			saveGame();
    			Roulette.instance.quitApp();
            case 20:
                // Loading is split into eight steps, one per tick, so the load bar can repaint
                // between them; step 0 must come first because the later steps and the menu need
                // the font, strings and saved settings.
                switch (initStep) {
	                case 0:
	                    TextRenderer.fontImage = TextRenderer.loadImage("/font1.png");
	                    TextRenderer.loadStrings("/string");
	                    loadGame();
	                    // Menu labels are set to match the flags just read by loadGame.
	                    if (newGame)
	                    	menuItems[0][0] = 1;
	                    else
	                    	menuItems[0][0] = 2;
	                    if (musicEnabled)
	                    	menuItems[1][0] = 9;
	                    else 
	                    	menuItems[1][0] = 10;
	                    if (vibrationEnabled)
	                    	menuItems[1][1] = 11;
	                    else
	                    	menuItems[1][1] = 12;
	                    panelWidth = 116;
	                    currentText = (String)TextRenderer.lines.elementAt(0);
	                    if (nickname == null) {
	                        nickname = (String)TextRenderer.lines.elementAt(78);
	                    }
	                    break;
	                case 1:
	                    overlay = TextRenderer.loadImage("/interface.png");
	                    TextRenderer.loadImage("/2.png");
	                    // The back buffer and its Graphics are created here and reused by both
	                    // turn screens for the rest of the run.
	                    backBuffer = Image.createImage(176, 204);
	                    bufferGraphics = backBuffer.getGraphics();
	                    break;
	                case 2:
	                    menuCursor = TextRenderer.loadImage("/patron.png");
	                    table = TextRenderer.loadImage("/table.png");
	                    tableBuffer = Image.createImage(176, 204);
	                    opponent = TextRenderer.loadImage("/opp.png");
	                    break;
	                case 3:
	                    loadPlayerAnim();
	                    break;
	                case 4:
	                    highlight = TextRenderer.loadImage("/1.png");
	                    break;
	                case 5:
	                    nameIndices = new int[playerCount];
	                    for (int i = 0; i < playerCount; i++)
	                        nameIndices[i] = 54 + i;
	                    break;
	                case 6:
	                    chair = TextRenderer.loadImage("/pl/stul.png");
	                    break;
	                case 7:
	                	// Needs tableBuffer from step 2 and level from loadGame, so it has to come
	                	// after both.
	                	drawBackground(0);
                        if (musicEnabled) {
                        	musicPlayer.play("/back.mid", "audio/midi", 1);
                        	SoundPlayer.start();
                        }
                        break;
                }
                initStep++;
                // After the last step the menu is entered on the same tick; drawLoadBar shows the
                // bar as full when initStep equals initSteps.
                if (initStep >= initSteps) {
                    nextScreen = 0;
                    return;
                }
                break;
            // Screen 21 only passes through: it goes to 24 on the same tick and lowers level so
            // that enterScreen(24) can raise it again. newGame is cleared here so the menu offers
            // the continue label from now on.
            case 21:
            	nextScreen = 24;
                newGame = false;
                chamber = TextRenderer.randomInt(6);
                if (level > 0) {
                    level--;
                    return;
                }
                level = -1;
                return;
            case 22:
                // At hand frame 4, before any spin this turn, a spin may start: when
                // randomInt(level + 3) returns 1, when five or more turns have passed with no
                // spin, or when five turns have passed since the last spin.
                if (handFrame == 4 & !frozen) {
                    if (!fired) {
                        if (!hitPending) {
                            if (TextRenderer.randomInt(level + 3) == 1) {
                            	triggered = true;
                                moving = false;
                                hitPending = true;
                                lastTurn = turnCount;
                                try {
                                    // Holds the loop for a random pause before the spin animation
                                    // starts.
                                    Thread.sleep(TextRenderer.randomInt(2000));
                                } catch (Exception ex) { }
                            } else if (turnCount >= 5 && spinCount == 0) {
                            	triggered = true;
                                moving = false;
                                hitPending = true;
                                lastTurn = turnCount;
                            }
                            if (turnCount - lastTurn >= 5) {
                            	triggered = true;
                                moving = false;
                                hitPending = true;
                                lastTurn = turnCount;
                            }
                        }
                    } else {
                        moving = true;
                    }
                }
                // Each frame spent on the hand's last frame while landed adds one bounce.
                // drawOpponentMark uses the bounce count to choose which mark stage to draw.
                if (handFrame == handFrames.length - 1 & landed) {
                    bounceCount++;
                    frozen = false;
                    try {
                        Thread.sleep(200L);
                    } catch (Exception ex) { }
                }
                // Runs on the hand's last frame once the mark has stopped bouncing (frozen and not
                // landed). The first pass starts the timer, and a pass after stopDuration resolves
                // the stop and sets a 1000 ms duration for the next one.
                if (handFrame == handFrames.length - 1 & frozen && !landed) {
                    if (stopStart == 0L && stopDuration > 0L) {
                        stopStart = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - stopStart > stopDuration) {
                    	stopStart = 0L;
                        stopDuration = 1000L;
                        // Once turnsLeft is below zero the stop is made to fire, though an unused
                        // safe stop still raises it to 1.
                        if (turnsLeft < 0)
                        	chamber = 0;
                        // Each level has a fixed number of stops on screen 22 that can never be a
                        // shot. While safeStops[level] is above zero it is spent, and a 0 is raised
                        // to 1. level must be 0, 1 or 2 to index safeStops.
                        if (safeStops[level] > 0 && !locked) {
                            safeStops[level]--;
                            if (chamber == 0)
                            	chamber++;
                        }
                        // On a 0 chamber the shot starts: the hand is reset, bodyFrame then
                        // advances each tick, and input on screen 22 waits for the last body
                        // frame.
                        if (!locked) {
                            if (chamber == 0) {
                            	shooting = true;
                                frozen = false;
                                handFrame = 0;
                                offsetX = 0;
                                offsetY = 0;
                                if (musicEnabled) {
                                	musicPlayer = new SoundPlayer();
                                	musicPlayer.play("/shot.mid", "audio/midi", 1);
                                	SoundPlayer.start();
                                }
                                if (vibrationEnabled) {
                                    Display.getDisplay(Roulette.instance).vibrate(600);
                                }
                            } else if (!locked) {
                            	locked = true;
                                // chamber below 5 steps up, and 5 wraps to 0, so the following
                                // locked stop will be a shot.
                                if (chamber < 5) {
                                	chamber++;
                                } else {
                                	chamber = 0;
                                }
                                if (musicEnabled) {
                                	musicPlayer = new SoundPlayer();
                                	musicPlayer.play("/click.mid", "audio/midi", 1);
                                	SoundPlayer.start();
                                }
                                streak++;
                                pendingScore += calcReward();
                                bounceCount = 0;
                                stopDuration = 1000 + TextRenderer.randomInt(1500);
                                stopStart = System.currentTimeMillis();
                            }
                        }
                    }
                }
                // moving walks the hand toward its last frame, and each step marks it landed so
                // bounces are counted there.
                if (moving & handFrame < handFrames.length - 1) {
                	handFrame++;
                	landed = true;
                } else {
                	moving = false;
                }
                // A frozen hand rewinds only once its bounces were reset, it is no longer landed
                // and no stop timer is running; in any other case frozen is cleared and the code
                // below sets it again.
                if (frozen & handFrame > 0) {
                    if (bounceCount == 0 && !landed && stopStart == 0L)
                    	handFrame--;
                } else {
                	frozen = false;
                }
                // Reaching the last frame without a shot always stops the hand there.
                if (handFrame == handFrames.length - 1 & !shooting) {
                    frozen = true;
                    moving = false;
                }
                // A pending spin plays the right-hand animation to its end; only then is the
                // chamber re-randomised, the streak cleared and fired set, so this turn cannot
                // spin again.
                if (triggered && hitPending) {
                    if (rhFrame < rightHandFrames.length - 1) {
                    	rhFrame++;
                    } else {
                        chamber = TextRenderer.randomInt(6);
                        streak = 0;
                        if (musicEnabled) {
                        	musicPlayer = new SoundPlayer();
                        	musicPlayer.play("/spin.mid", "audio/midi", 1);
                        	SoundPlayer.start();
                        }
                        fired = true;
                        spinCount++;
                        hitPending = false;
                        // Pauses the loop after the spin, and longer with sound on, so the spin
                        // sound can play.
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ex) { }
                        if (musicEnabled) {
                            try {
                                Thread.sleep(1200L);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // Once the spin is no longer pending, the right hand steps back to frame 0, one
                // frame per tick.
                if (!hitPending && rhFrame > 0)
                	rhFrame--;
                // With the hand at rest and no shot, the opponent's turn ends and the player's
                // turn follows on the same tick.
                if (!moving & !frozen & !shooting & rhFrame == 0) {
                	nextScreen = 23;
                	turnCount++;
                    hitPending = false;
                }
                if (shooting & bodyFrame < bodyFrames.length - 1) {
                	bodyFrame++;
                }
                try {
                    Thread.sleep(50L);
                } catch (Exception ex) { }
                // Composes the frame into the back buffer after the state change, so the next
                // paint shows it.
                drawOpponentTurn(bufferGraphics);
                return;
            case 23:
                // All player-turn logic waits for revealing, which enterScreen(23) and the right
                // soft key set and the end of the turn clears.
                if (revealing) {
                    // After the left arm reaches its last frame during a spin, offsetY goes from 0
                    // to 2 on one tick and to -2 on the next, and the second tick ends the spin.
                    if (plLhFrame == leftArmFrames.length - 1 & hitPending) {
                        if (offsetY == 0) {
                            offsetY = 2;
                        } else {
                            offsetY = -2;
                            if (musicEnabled) {
                                try {
                                    Thread.sleep(1200L);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            hitPending = false;
                        }
                    }
                    // A spin raises the left arm and the right hand together, one frame per tick;
                    // at the top the chamber is re-randomised once, guarded by fired, and
                    // spinCount is counted.
                    if (triggered && hitPending) {
                        if (plLhFrame == leftArmFrames.length - 1) {
                            try {
                                Thread.sleep(450L);
                            } catch (Exception ex) { }
                        }
                        if (plLhFrame < leftArmFrames.length - 1) {
                        	plLhFrame++;
                        	plRhFrame++;
                        } else {
                            if (!fired) {
                                chamber = TextRenderer.randomInt(6);
                                streak = 0;
                                if (musicEnabled) {
                                	musicPlayer = new SoundPlayer();
                                	musicPlayer.play("/spin.mid", "audio/midi", 1);
                                	SoundPlayer.start();
                                }
                            }
                            fired = true;
                            spinCount++;
                        }
                    }
                    // After the spin, the arm comes back down one frame per tick, with offsetY
                    // reset; at frame 0 triggered is cleared so the right soft key works again.
                    if (!hitPending) {
                        if (plLhFrame == leftArmFrames.length - 1) {
                            try {
                            	Thread.sleep(500L);
                            } catch (Exception ex) { }
                        }
                        if (plLhFrame > 0) {
                        	offsetY = 0;
                            plLhFrame--;
                        } else {
                            triggered = false;
                        }
                    }
                    // Right-hand motion that continues on its own only after a finished spin.
                    if (plRhFrame < plRhFrames.length - 1 & fired & !triggered & !frozen)
                    	plRhFrame++;
                    if (plRhFrame == plRhFrames.length - 1 & landed) {
                    	bounceCount++;
                        frozen = false;
                        try {
                            Thread.sleep(400L);
                        } catch (Exception ex) { }
                    }
                    // The stop resolves when the right hand reaches its last frame with locked
                    // set; the right soft key sets locked after the mark has stopped bouncing.
                    if (plRhFrame == plRhFrames.length - 1 & locked) {
                        // In single player, four or more turns with no spin force this stop to
                        // fire.
                        if (!isMultiplayer && turnCount >= 4 && spinCount == 0)
                        	chamber = 0;
                        // chamber 0 means the shot plays. Any other value counts up once per
                        // locked stop and wraps after 5. For example, 4 becomes 5, and the stop
                        // after that becomes 0, which fires.
                        if (chamber == 0) {
                        	shooting = true;
                            // A lost single-player game marks the save as new, so the menu offers
                            // a fresh start.
                            if (!isMultiplayer)
                            	newGame = true;
                            frozen = false;
                            plRhFrame = 0;
                            offsetX = 0;
                            offsetY = 0;
                            currentText = (String)TextRenderer.lines.elementAt(40 + TextRenderer.randomInt(7));
                            popup = new ScrollableText(currentText, 94, 204, 1);
                            if (musicEnabled) {
                            	musicPlayer = new SoundPlayer();
                            	musicPlayer.play("/shot.mid", "audio/midi", 1);
                            	SoundPlayer.start();
                            }
                            if (vibrationEnabled) {
                                Display.getDisplay(Roulette.instance).vibrate(600);
                            }
                        } else {
                            if (chamber < 5) {
                            	chamber++;
                            } else {
                            	chamber = 0;
                            }
                            if (musicEnabled) {
                            	musicPlayer = new SoundPlayer();
                            	musicPlayer.play("/click.mid", "audio/midi", 1);
                            	SoundPlayer.start();
                            }
                            streak++;
                            // Rewards go to the current seat in multiplayer and to score
                            // otherwise; calcReward adds 100, a random part times streak, and 250
                            // per spin.
                            if (isMultiplayer) seatScores[seatIndex] += calcReward();
                            else score += calcReward();
                        }
                        // Flipping locked, here always to false, and setting frozen makes the
                        // right hand rewind, which ends the turn at frame 0.
                        locked = !locked;
                        frozen = true;
                    }
                    if (moving & plRhFrame < plRhFrames.length - 1) {
                    	plRhFrame++;
                    } else {
                    	moving = false;
                    }
                    if (frozen & plRhFrame > 0) {
                    	plRhFrame--;
                    } else {
                    	frozen = false;
                    }
                    if (plRhFrame == plRhFrames.length - 1 & !shooting & locked) {
                        frozen = true;
                        moving = false;
                    }
                    // A turn without a shot ends with the hand at rest. Multiplayer passes to the
                    // next seat, wrapping to seat 0, through the handoff screen; single player
                    // passes to the opponent.
                    if (!moving & !frozen & !shooting & plRhFrame == 0 & revealing) {
                        if (isMultiplayer) {
                        	nextScreen = 25;
                            if (seatIndex < nameIndices.length - 1) seatIndex++;
                            else seatIndex = 0;
                        } else {
                        	nextScreen = 22;
                            turnCount++;
                        }
                        revealing = false;
                    }
                    // Stops the right hand at frame 4, where the spin key is offered, and stops it
                    // again at the last frame until the player locks.
                    if (plRhFrame == 4 & !frozen)
                    	moving = false;
                    if (plRhFrame == plRhFrames.length - 1 & !locked)
                    	moving = false;
                    // During a shot the player's body steps through its frames with a short pause
                    // between them.
                    if (shooting & plFrame < playerFrames.length - 1) {
                    	plFrame++;
                        try {
                            Thread.sleep(30L);
                        } catch (Exception ex) { }
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (Exception ex) { }
                }
                // After the shot in multiplayer, the current seat is removed once the body has
                // slid off screen, which is when drawPlayerTurn clears revealing. The 2000 ms sleep
                // holds the final frame before the handoff.
                if (isMultiplayer && shooting & plFrame == playerFrames.length - 1 & !revealing) {
                	removeSeat();
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception ex) { }
                }
                // Composes the player frame into the back buffer for the next paint.
                drawPlayerTurn(bufferGraphics);
                break;
            case 24:
                // Loads the current level's opponent animation, name and background before the
                // rest of the level is reset.
                loadCharacter();
                // freshLevel is true except when a saved game is being resumed. A fresh level
                // shows the intro popup on screen 28. A resumed one goes straight to the turn that
                // playerTurn recorded, and then the flag is reset.
                if (freshLevel) {
                	nextScreen = 28;
                } else {
                    if (playerTurn)
                    	nextScreen = 23;
                    else
                    	nextScreen = 22;
                    freshLevel = true;
                }
                // Resets the opponent's side, so whichever turn comes first starts from rest with
                // a new chamber.
                chamber = TextRenderer.randomInt(6);
                bodyFrame = 0;
                shooting = false;
                handFrame = 0;
                rhFrame = 0;
                locked = false;
                table = TextRenderer.loadImage("/table_pl.png");
                drawPlayerTurn(bufferGraphics);
                // Each level gets 15 plus randomInt(5) turns before turnsLeft goes below zero.
                turnsLeft = 15 + TextRenderer.randomInt(5);
                // Requests collection after the new level's images have replaced the old ones.
                Runtime.getRuntime().gc();
                Runtime.getRuntime().gc();
                Runtime.getRuntime().gc();
                return;
        }
    }
    
    /**
     * Sets up the screen named by nextScreen and then makes it current. A case may change
     * nextScreen, as screen 21 does in multiplayer, and the new value is then entered without its
     * own case running.
     */
    private void enterScreen() {
    	switch (nextScreen) {
	        // Returning to the menu puts the cursor back on the entry the player came from:
	        // options (2), multiplayer (4) and high scores (5); any other screen starts at the
	        // top.
	        case 0:
	            background = TextRenderer.loadImage("/main.png");
	            if (newGame)
	            	menuItems[0][0] = 1;
	            else
	            	menuItems[0][0] = 2;
	            isMultiplayer = false;
	            switch (screen) {
	                case 1:
	                    menuGroup = 0;
	                    selected = 2;
	                    // Coming back from options with music switched on recreates the player if
	                    // a level or the intro had stopped it.
	                    if (musicEnabled && musicPlayer == null) {
	                    	musicPlayer = new SoundPlayer();
	                    	SoundPlayer.start();
	                    }
	                    screen = nextScreen;
	                    return;
	                case 4:
	                case 25:
	                case 27:
	                    menuGroup = 0;
	                    selected = 4;
	                    screen = nextScreen;
	                    return;
	                case 31:
	                    menuGroup = 0;
	                    selected = 5;
	                    screen = nextScreen;
	                    return;
	                default:
	                    menuGroup = 0;
	                    selected = 0;
	                    screen = nextScreen;
	                    return;
	            }
	        case 1: {
	            menuGroup = 1;
	            selected = 0;
	            String nickDisplay = TextRenderer.lines.elementAt(77) + nickname;
	            TextRenderer.lines.setElementAt(nickDisplay, 78);
	            break;
	        }
	        case 2: {
	            String message = (String)TextRenderer.lines.elementAt(0);
	            popup = new ScrollableText(message, 146, 94, 1);
	            break;
	        }
	        case 4:
	            menuGroup = 2;
	            selected = 0;
	            break;
	        case 5: {
	            String message = (String)TextRenderer.lines.elementAt(18);
	            popup = new ScrollableText(message, panelWidth, 174, 1);
	            break;
	        }
	        case 20:
	            background = TextRenderer.loadImage("/splash.png");
	            loadBar = TextRenderer.loadImage("/loadbar.png");
	            break;
	        // In multiplayer the screen becomes 25 directly, so the handoff popup for seat 0 and
	        // the player-turn state are prepared here instead of in cases 25 and 23.
	        case 21:
	            if (isMultiplayer) {
	                table = TextRenderer.loadImage("/table_pl.png");
	                opponent = TextRenderer.loadImage("/opp.png");
	                nextScreen = 25;
	                seatIndex = 0;
	                currentText = TextRenderer.lines.elementAt(52) + "_" + TextRenderer.lines.elementAt(nameIndices[seatIndex]);
	                popup = new ScrollableText(currentText, 94, 204, 1);
	                shooting = false;
	                moving = true;
	                frozen = false;
	                fired = false;
	                triggered = false;
	                chamber = TextRenderer.randomInt(6);
	                plFrame = 0;
	                plRhFrame = 0;
	                plLhFrame = 0;
	                revealing = true;
	                break;
	            }
	            table = TextRenderer.loadImage("/table_pl.png");
	            shooting = false;
	            bodyFrame = 0;
	            handFrame = 0;
	            moving = true;
	            frozen = false;
	            fired = false;
	            triggered = false;
	            chamber = TextRenderer.randomInt(6);
	            plFrame = 0;
	            plRhFrame = 0;
	            plLhFrame = 0;
	            revealing = true;
	            streak = 0;
	            spinCount = 0;
	            // The safe-stop counts are reset for every new start or resume.
	            safeStops = new byte[] { 2, 4, 7 };
	            // On a new game, scores and level start over. Otherwise freshLevel
	            // is cleared so that update(24) resumes the saved level and turn.
	            if (newGame) {
	                pendingScore = 0;
	                score = 0;
	                level = 0;
	                playerTurn = true;
	                break;
	            }
	            freshLevel = false;
	            break;
	        // Prepares the opponent's turn: the hand starts moving at once and each stop lasts
	        // 2500 plus randomInt(1500) ms.
	        case 22:
	            table = TextRenderer.loadImage("/table.png");
	            bodyFrame = 0;
	            shooting = false;
	            handFrame = 0;
	            moving = true;
	            frozen = false;
	            fired = false;
	            triggered = false;
	            locked = false;
	            offsetX = 0;
	            offsetY = 0;
	            bounceCount = 0;
	            misc = TextRenderer.loadImage("/miscopp.png");
	            stopDuration = 2500 + TextRenderer.randomInt(1500);
	            turnsLeft--;
	            playerTurn = false;
	            break;
	        // Prepares the player's turn with revealing set; the hand waits for the right soft
	        // key, and multiplayer turns do not use up turnsLeft.
	        case 23:
	            table = TextRenderer.loadImage("/table_pl.png");
	            plFrame = 0;
	            plRhFrame = 0;
	            shooting = false;
	            moving = true;
	            frozen = false;
	            fired = false;
	            triggered = false;
	            locked = false;
	            offsetX = 0;
	            offsetY = 0;
	            bounceCount = 0;
	            landed = true;
	            misc = TextRenderer.loadImage("/miscpl.png");
	            revealing = true;
	            playerTurn = true;
	            if (!isMultiplayer)
	            	turnsLeft--;
	            break;
	        // Pairs with the decrement in update(21). If the previous level ended with the
	        // opponent's shot, its pending winnings are banked here, and the music is stopped
	        // while the level plays.
	        case 24:
	        	level++;
	        	streak = 0;
	            spinCount = 0;
	            if (shooting) {
	                score += pendingScore;
	                pendingScore = 0;
	            }
	            table = TextRenderer.loadImage("/table_pl.png");
	            plFrame = 0;
	            plRhFrame = 0;
	            shooting = false;
	            moving = false;
	            frozen = false;
	            fired = false;
	            triggered = false;
	            locked = false;
	            offsetX = 0;
	            offsetY = 0;
	            bounceCount = 0;
	            landed = true;
	            turnCount = 0;
	            lastTurn = 0;
	            turnsLeft = 15 + TextRenderer.randomInt(5);
	            if (musicPlayer != null) {
	            	SoundPlayer.stop();
	            	SoundPlayer.close();
	            	musicPlayer = null;
	            }
	            break;
	        case 25:
	        	currentText = TextRenderer.lines.elementAt(52) + "_" + TextRenderer.lines.elementAt(nameIndices[seatIndex]);
	            popup = new ScrollableText(currentText, 94, 204, 1);
	            break;
	        case 26:
	            seatScores = new int[playerCount];
	            nameIndices = new int[playerCount];
	            menuGroup = 3;
	            selected = 0;
	            menuItems[menuGroup] = new int[playerCount];
	            for (int i = 0; i < playerCount; i++) {
	                menuItems[menuGroup][i] = 53;
	                seatScores[i] = 0;
	                nameIndices[i] = 54 + i;
	            }
	            removedScore = 0;
	            break;
	        case 27: {
	            String message = TextRenderer.lines.elementAt(nameIndices[seatIndex]) + (String)TextRenderer.lines.elementAt(66) + seatScores[seatIndex];
	            popup = new ScrollableText(message, panelWidth, 174, 1);
	            break;
	        }
	        case 28: {
	            String message = "";
	            // One intro message per level; any other level leaves the popup empty.
	            switch (level) {
		            case 0:
		                message = (String)TextRenderer.lines.elementAt(67);
		                break;
		            case 1:
		                message = (String)TextRenderer.lines.elementAt(68);
		                break;
		            case 2:
		                message = (String)TextRenderer.lines.elementAt(69);
		                break;
	            }
	            popup = new ScrollableText(message, 80, 204, 1);
	            break;
	        }
	        case 29: {
	            String message = (String)TextRenderer.lines.elementAt(73) + score;
	            if (addHighScore()) {
	                message += TextRenderer.lines.elementAt(38);
	            }
	            popup = new ScrollableText(message, 156, 174, 1);
	            newGame = true;
	            break;
	        }
	        // The intro shows once per run, and music stops while it is on screen.
	        case 30:
	            showIntro = false;
	            currentText = (String)TextRenderer.lines.elementAt(70);
	            popup = new ScrollableText(currentText, 136, 102, 1);
	            if (musicPlayer != null) {
	            	SoundPlayer.stop();
	            	SoundPlayer.close();
	            	musicPlayer = null;
	            }
	            break;
	        case 31:
	            currentText = TextRenderer.lines.elementAt(71) + "^";
	            for (int i = 0; i < 5; i++)
	                currentText = currentText + "^" + (i + 1) + ":_" + highScoreNames[i] + "_" + highScores[i];
	            popup = new ScrollableText(currentText, panelWidth, 174, 2);
	            break;
    	}
    	// Assigned last, so update and paint see the new screen only after its setup is done.
    	screen = nextScreen;
    }
    
    /**
     * Lists the current menu group from y 90 with 14-pixel rows, centered except on screen 26,
     * where rows start at x 35. The cursor image sits 10 pixels to the left of the selected row.
     */
    private void drawMenu(Graphics g) {
        int sY = 90;
        for (int i = 0; i < menuItems[menuGroup].length; i++) {
        	int sX;
        	if (screen == 26) {
        		sX = 35;
        	} else {
        		sX = (176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(menuItems[menuGroup][i]), 1, 0)) / 2;
        	}
        	if (i == selected) {
            	g.setClip(0, 0, 176, 204);
                g.drawImage(menuCursor, sX - menuCursor.getWidth() - 10, sY + 2, 0);
            }
            TextRenderer.drawText(g, sX, sY, (String)TextRenderer.lines.elementAt(menuItems[menuGroup][i]), 1, 0);
            // On the player-count screen each row is followed by the current count.
            if (screen == 4)
            	TextRenderer.drawText(g, sX + TextRenderer.measureText((String)TextRenderer.lines.elementAt(menuItems[menuGroup][i]), 1, 0), sY, String.valueOf(playerCount), 1, 0);
            if (screen == 26) {
            	// Player-list rows show the seat number after the label, then the seat's name at
            	// the width of the label followed by the characters "33".
            	TextRenderer.drawText(g, sX + TextRenderer.measureText((String)TextRenderer.lines.elementAt(menuItems[menuGroup][i]), 1, 0), sY, String.valueOf(i + 1), 1, 0);
            	TextRenderer.drawText(g, sX + TextRenderer.measureText((String)TextRenderer.lines.elementAt(menuItems[menuGroup][i]) + 33, 1, 0), sY, (String)TextRenderer.lines.elementAt(nameIndices[i]), 1, 0);
            }
            sY += 14;
        }
    }

    /**
     * Applies at most one action per tick to the current screen, mostly by setting nextScreen or
     * moving a selection, and then clears the action.
     */
    private void handleInput() {
    	if (keyHeld) {
    		switch (screen) {
    			case 0:
    	            switch (action) {
    		            // Up and down wrap around the list; for example, up from row 0 of the
    		            // seven-entry main menu selects row 6.
    		            case 1:
    		                if (selected > 0)
    		                	selected--;
    		                else
    		                	selected = menuItems[menuGroup].length - 1;
    		                break;
    		            case 3:
    		                if (selected < menuItems[menuGroup].length - 1)
    		                	selected++;
    		                else
    		                	selected = 0;
    		                break;
    		            case 9:
    		            	switch (selected) {
	                            case 0:
	                                // The first entry goes to the intro on the first new game of a
	                                // run; otherwise it goes to screen 21, which starts or
	                                // resumes.
	                                if (showIntro && newGame)
	                                    nextScreen = 30;
	                                else
	                                	nextScreen = 21;
	                                break;
	                            case 1:
	                                nextScreen = 2;
	                                break;
	                            case 2:
	                                nextScreen = 1;
	                                break;
	                            case 3:
	                                nextScreen = 5;
	                                break;
	                            case 4:
	                                nextScreen = 4;
	                                break;
	                            case 5:
	                                nextScreen = 31;
	                                break;
	                            case 6:
	                                nextScreen = 6;
	                                break;
	                        }
    		            	break;
        			}
    	            break;
    	        case 1:
    	        	if (keyHeld) {
                        switch (action) {
    	                    case 1:
    	                        if (selected > 0)
    	                        	selected--;
    	                        else
    	                        	selected = menuItems[menuGroup].length - 1;
    	                        break;
    	                    case 2:
    	                    // Right, left and the left soft key all toggle the selected setting,
    	                    // swapping its label between the on and off lines (9/10 and 11/12);
    	                    // row 2 opens name entry for the nickname.
    	                    case 4:
    	                    case 5:
    	                    	switch (selected) {
        	                        case 0:
        	                            if (menuItems[menuGroup][selected] == 10)
        	                            	menuItems[menuGroup][selected] = 9;
        	                            else
        	                            	menuItems[menuGroup][selected] = 10;
        	                            musicEnabled = !musicEnabled;
        	                            break;
        	                        case 1:
        	                            if (menuItems[menuGroup][selected] == 12)
        	                            	menuItems[menuGroup][selected] = 11;
        	                            else
        	                            	menuItems[menuGroup][selected] = 12;
        	                            vibrationEnabled = !vibrationEnabled;
        	                            break;
        	                        case 2:
        	                            returnScreen = screen;
        	                            nextScreen = 100;
        	                            typedText = new String(nickname);
        	                            break;
    	                    	}
    	                        break;
    	                    case 3:
    	                        if (selected < menuItems[menuGroup].length - 1)
    	                        	selected++;
    	                        else
    	                        	selected = 0;
    	                        break;
    	                    case 6:
    	                    case 9:
    	                    	// Only from the two toggle rows do the right soft key or fire go
    	                    	// back to the menu; in both cases the cursor is moved to the
    	                    	// nickname row.
    	                    	switch (selected) {
        	                        case 0:
        	                        	nextScreen = 0;
        	                            break;
        	                        case 1:
        	                        	nextScreen = 0;
        	                            break;
    	                    	}
    	                    	selected = 2;
    	                        break;
    	                }
    	        	}
    	            break;
    	        case 2:
    	        case 5:
    	        case 31:
                    switch (action) {
    	                case 1:
    	                    popup.scrollUp();
    	                    break;
    	                case 3:
    	                    popup.scrollDown();
    	                    break;
    	                case 6:
    	                    nextScreen = 0;
    	                    break;
    	            }
    	            break;
    	        case 4:
        			switch (action) {
	                    // The count wraps between 2 and 6: up from 6 gives 2, and down from 2
	                    // gives 6.
	                    case 1:
	                    case 2:
	                        if (playerCount < 6)
	                            playerCount++;
	                        else
	                        	playerCount = 2;
	                        break;
	                    case 3:
	                    case 4:
	                    	if (playerCount > 2)
	                            playerCount--;
	                        else
	                        	playerCount = 6;
	                        break;
	                    case 5:
	                        nextScreen = 0;
	                        break;
	                    case 6:
	                        nextScreen = 26;
	                        break;
	                    case 9:
	                    	nextScreen = 26;
	                        break;
        			}
    	            break;
    	        case 22:
    	            switch (action) {
	                    case 5:
	                        nextScreen = 0;
	                        break;
	                    case 6:
	                    case 9:
	                        // Continuing is allowed only after the opponent's shot animation has
	                        // finished. Winning the last level (level 2) banks pendingScore here
	                        // and shows the final screen; other levels go to the next one.
	                        if (shooting & bodyFrame == bodyFrames.length - 1) {
	                        	if (level == 2) {
	                        		nextScreen = 29;
	                        		score += pendingScore;
	                        	} else nextScreen = 24;
	                        }
	                        break;
    	            }
    	            break;
    	        case 23:
    	            switch (action) {
	                    case 5:
	                        // The left soft key starts a spin only at right-hand frame 4 and only
	                        // once per turn. It also leaves for the menu once the shot's last
	                        // frame or the hand's last frame is showing.
	                        if (plRhFrame == 4 && !fired) {
	                        	triggered = true;
	                            hitPending = true;
	                            revealing = true;
	                        }
	                        if (plFrame == playerFrames.length - 1 || plRhFrame == plRhFrames.length - 1)
	                        	nextScreen = 0;
	                        break;
	                    case 6:
	                        // The right soft key moves the hand when no spin or rewind is running;
	                        // at the last frame, once bouncing has ended, it commits the stop by
	                        // setting locked.
	                        if (!triggered & !frozen) {
	                        	moving = true;
	                            frozen = false;
	                            revealing = true;
	                            if (plRhFrame == plRhFrames.length - 1 & !landed)
	                            	locked = true;
	                        }
	                        break;
	                    case 9:
	                        // Fire leaves for the menu only between turns, with the left arm at
	                        // rest.
	                        if (!revealing & plLhFrame == 0)
	                        	nextScreen = 0;
	                        break;
                    }
        			break;
    	        case 25:
    	            if (action == 5) {
    	            	nextScreen = 0;
    	            	menuGroup = 0;
    	            }
    	            // Starts the next seat's turn from a clean pose; enterScreen(23) then sets
    	            // revealing.
    	            if (action == 6) {
    	                nextScreen = 23;
    	                plFrame = 0;
    	                plRhFrame = 0;
    	                shooting = false;
    	                moving = false;
    	                frozen = false;
    	                fired = false;
    	                triggered = false;
    	                locked = false;
    	                offsetX = 0;
    	                offsetY = 0;
    	            }
    	            break;
    	        case 26:
	                switch (action) {
	    	            case 1:
	    	                if (selected > 0)
	    	                	selected--;
	    	                else
	    	                	selected = menuItems[menuGroup].length - 1;
	    	                break;
	                    case 2:
	                        nextName();
	                        break;
	    	            case 3:
	    	                if (selected < menuItems[menuGroup].length - 1)
	    	                	selected++;
	    	                else
	    	                	selected = 0;
	    	                break;
	                    case 4:
	                        prevName();
	                        break;
	                    case 5:
	                        nextScreen = 4;
	                        break;
	                    case 6:
	                        // The right soft key starts a multiplayer game, and enterScreen(21)
	                        // sees the isMultiplayer flag set here.
	                        nextScreen = 21;
	                        isMultiplayer = true;
	                        break;
	                    case 9:
	                        returnScreen = screen;
	                        nextScreen = 100;
	                        typedText = new String((String)TextRenderer.lines.elementAt(nameIndices[selected]));
	                        break;
	                }
	                break;
    	        case 27:
    	        case 29:
    	            if (action == 6) {
                    	nextScreen = 0;
                    	menuGroup = 0;
    	            }
    	            if (action == 1) popup.scrollUp();
    	            if (action == 3) popup.scrollDown();
    	            break;
    	        case 28:
    	        	switch (action) {
	                    case 1:
	                        popup.scrollUp();
	                        break;
	                    case 3:
	                        popup.scrollDown();
	                        break;
	                    case 6:
	                        nextScreen = 23;
	                        break;
    	        	}
    	            break;
    	        case 30:
    	        	switch (action) {
	                    case 1:
	                        popup.scrollUp();
	                        break;
	                    case 3:
	                        popup.scrollDown();
	                        break;
	                    case 6:
	                        nextScreen = 21;
	                        break;
    	        	}
    	            break;
    	        case 100:
    	        	switch (action) {
	    	            case 1:
	    	                // The cursor moves within a grid of columnCount cells that starts at
	    	                // font index gridStart. Up moves one row back only when the cursor is
	    	                // not in row 0. For example, index 30 is in row (30 - 16) / 11 = 1 and
	    	                // moves up to 19.
	    	                if ((cursorIndex - gridStart) / columnCount > 0) {
	    	                	cursorIndex -= columnCount;
	    	                }
	    	                break;
	                    case 2:
	                        // Right and left move the cursor one cell and stop at the grid's first
	                        // and last characters rather than wrapping.
	                        if (cursorIndex < gridEnd - 1)
	                            cursorIndex++;
	                        break;
	    	            case 3:
	    	                // Down moves one row only from rows above the last, and stops on the
	    	                // last character if the row below is short. With rowCount 3, index 37
	    	                // is in row 1, and 37 + 11 = 48 is past 47, so the cursor goes to 47.
	    	                if ((cursorIndex - gridStart) / columnCount < rowCount - 1) {
	    	                	if (cursorIndex + columnCount > gridEnd - 1) cursorIndex = gridEnd - 1;
	    	                	else cursorIndex += columnCount;
	    	                }
	    	                break;
	                    case 4:
	                        if (cursorIndex > gridStart)
	                            cursorIndex--;
	                        break;
	                    case 5:
	                        // The left soft key deletes the last character; nothing happens on
	                        // empty text.
	                        if (typedText.length() != 0)
	                            typedText = typedText.substring(0, typedText.length() - 1);
	                        break;
	                    case 6:
	                        // The right soft key saves the text as the nickname or as the selected
	                        // seat's name, depending on which screen opened the editor, and
	                        // returns there.
	                        if (returnScreen == 1)
	                            nickname = typedText;
	                        if (returnScreen == 26)
	                        	TextRenderer.lines.setElementAt(typedText, nameIndices[selected]);
	                        nextScreen = returnScreen;
	                        break;
	                    case 9:
	                        // Fire appends the character for the cursor cell from
	                        // TextRenderer.fontCodes, up to 7 characters.
	                        if (typedText.length() < 7)
	                            typedText += (char)((Integer)TextRenderer.fontCodes.elementAt(cursorIndex)).intValue();
	                        break;
	                }
	                break;
        	}
    	}
    	// The action is cleared even when no screen used it, so a press never carries over to the
    	// next tick.
    	keyHeld = false;
        action = 0;
    }

    /**
     * Rebuilds tableBuffer for the current level by tiling columns from offsetX across the width.
     * Each column is a top tile, a fixed number of middle tiles and a bottom tile, and the area
     * below is filled with the level's solid colour. An offsetX of -2 shifts every column 2 pixels
     * left.
     */
    private void drawBackground(int offsetX) {
    	Graphics bufGfx = tableBuffer.getGraphics();
    	Image backBottom = null;
    	Image backCenter = null;
    	Image backFill = null;
    	Image backTop = null;
    	switch (level) {
            case 0:
                backTop = TextRenderer.loadImage("/back_1/1_.png");
                backCenter = TextRenderer.loadImage("/back_1/2_.png");
                backBottom = TextRenderer.loadImage("/back_1/3_.png");
                bufGfx.setClip(0, 0, 176, 204);
                int drawnHeight = 0;
                // Column step is the middle tile's width for level 0 and the top tile's width for
                // level 1.
                for (int tileX = offsetX; tileX < 176; tileX += backCenter.getWidth()) {
                    bufGfx.drawImage(backTop, tileX, 0, 0);
                    for (drawnHeight = 0; drawnHeight < 4; drawnHeight++)
                        bufGfx.drawImage(backCenter, tileX, backTop.getHeight() + backCenter.getHeight() * drawnHeight, 0);
                    bufGfx.drawImage(backBottom, tileX, backTop.getHeight() + backCenter.getHeight() * drawnHeight, 0);
                }
                // After the inner loop, drawnHeight equals the tile count (4), so this gives the
                // full column height where the solid fill begins.
                drawnHeight = backTop.getHeight() + backCenter.getHeight() * drawnHeight + backBottom.getHeight();
                bufGfx.setColor(4019269);
                bufGfx.fillRect(0, drawnHeight, 176, 204 - drawnHeight);
                break;
            case 1:
                backTop = TextRenderer.loadImage("/back_2/1.png");
                backCenter = TextRenderer.loadImage("/back_2/2.png");
                backBottom = TextRenderer.loadImage("/back_2/3.png");
                bufGfx.setClip(0, 0, 176, 204);
                drawnHeight = 0;
                for (int tileX = offsetX; tileX < 176; tileX += backTop.getWidth()) {
                    bufGfx.drawImage(backTop, tileX, 0, 0);
                    for (drawnHeight = 0; drawnHeight < 4; drawnHeight++)
                        bufGfx.drawImage(backCenter, tileX, backTop.getHeight() + backCenter.getHeight() * drawnHeight, 0);
                    bufGfx.drawImage(backBottom, tileX, backTop.getHeight() + backCenter.getHeight() * drawnHeight, 0);
                }
                drawnHeight = backTop.getHeight() + backCenter.getHeight() * drawnHeight + backBottom.getHeight();
                bufGfx.setColor(7097116);
                bufGfx.fillRect(0, drawnHeight, 176, 204 - drawnHeight);
                break;
            case 2:
                backTop = TextRenderer.loadImage("/back_3/1.png");
                backFill = TextRenderer.loadImage("/back_3/4.png");
                backCenter = TextRenderer.loadImage("/back_3/3.png");
                backBottom = TextRenderer.loadImage("/back_3/2.png");
                bufGfx.setClip(0, 0, 176, 204);
                drawnHeight = 0;
                // Level 2 draws the top row on its own, then columns of a fill tile, 60 middle
                // tiles and a bottom tile.
                for (int tileX = offsetX; tileX < 176; tileX += backTop.getWidth())
                    bufGfx.drawImage(backTop, tileX, 0, 0);
                for (int tileX = offsetX; tileX < 176; tileX += backFill.getWidth()) {
                    bufGfx.drawImage(backFill, tileX, backTop.getHeight(), 0);
                    for (drawnHeight = 0; drawnHeight < 60; drawnHeight++)
                        bufGfx.drawImage(backCenter, tileX, backTop.getHeight() + backFill.getHeight() + backCenter.getHeight() * drawnHeight, 0);
                    bufGfx.drawImage(backBottom, tileX, backTop.getHeight() + backFill.getHeight() + backCenter.getHeight() * drawnHeight, 0);
                }
                drawnHeight = backTop.getHeight() + backFill.getHeight() + backCenter.getHeight() * drawnHeight + backBottom.getHeight();
                bufGfx.setColor(5252886);
                bufGfx.fillRect(0, drawnHeight, 176, 204 - drawnHeight);
                break;
	    }
    }

	/**
	 * Draws the soft-key labels for the current screen: on the turn screens they are centered in
	 * 67-pixel boxes at x 9 and 101 on y 188; elsewhere they are flush left, centered or flush
	 * right on y 191.
	 */
	private void drawSoftKeys(Graphics g) {
		if (screen == 23) {
			g.setColor(0);
			g.setClip(0, 0, 176, 204);
			if (!frozen) {
				if (plRhFrame == 4) {
					if (!fired) {
						TextRenderer.drawText(g, 9 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(49), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(49), 0, 0);
					}
					TextRenderer.drawText(g, 101 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(51), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(51), 0, 0);
				}
				if (plRhFrame == plRhFrames.length - 1 & !landed & !shooting) {
					TextRenderer.drawText(g, 101 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(50), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(50), 0, 0);
				}
			}
			if ((plFrame == playerFrames.length - 1 || (plRhFrame == plRhFrames.length - 1 && !landed)) && !isMultiplayer) {
				TextRenderer.drawText(g, 9 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(30), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(30), 0, 0);
			}
		}
		if (screen == 22) {
			if (bodyFrame == bodyFrames.length - 1) {
				TextRenderer.drawText(g, 101 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(15), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(15), 0, 0);
			}
			TextRenderer.drawText(g, 9 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(30), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(30), 0, 0);
		}
		if (screen == 25) {
			g.setColor(0);
			g.setClip(0, 0, 176, 204);
			TextRenderer.drawText(g, 9 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(30), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(30), 0, 0);
            TextRenderer.drawText(g, 101 + (67 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(35), 0, 0)) / 2, 188, (String)TextRenderer.lines.elementAt(35), 0, 0);
		}
		if (screen == 26) {
			TextRenderer.drawText(g, 0, 191, (String)TextRenderer.lines.elementAt(33), 0, 0);
			TextRenderer.drawText(g, 176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(35), 0, 0), 191, (String)TextRenderer.lines.elementAt(35), 0, 0);
			TextRenderer.drawText(g, (176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(16), 0, 0)) / 2, 191, (String)TextRenderer.lines.elementAt(16), 0, 0);
		}
		if (screen == 4) {
			TextRenderer.drawText(g, 0, 191, (String)TextRenderer.lines.elementAt(33), 0, 0);
			TextRenderer.drawText(g, 176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(15), 0, 0), 191, (String)TextRenderer.lines.elementAt(15), 0, 0);
		}
		if (screen == 27 || screen == 29) {
			TextRenderer.drawText(g, 176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(35), 0, 0), 191, (String)TextRenderer.lines.elementAt(35), 0, 0);
		}
		if (screen == 2 || screen == 5 || screen == 31) {
			TextRenderer.drawText(g, 176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(14), 0, 0), 191, (String)TextRenderer.lines.elementAt(14), 0, 0);
		}
		if (screen == 28 || screen == 30) {
			TextRenderer.drawText(g, 176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(35), 0, 0), 191, (String)TextRenderer.lines.elementAt(35), 0, 0);
		}
		if (screen == 1) {
			TextRenderer.drawText(g, 176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(35), 0, 0), 191, (String)TextRenderer.lines.elementAt(35), 0, 0);
			TextRenderer.drawText(g, 0, 191, (String)TextRenderer.lines.elementAt(16), 0, 0);
		}
		if (screen == 100) {
			TextRenderer.drawText(g, 176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(35), 0, 0), 191, (String)TextRenderer.lines.elementAt(35), 0, 0);
			TextRenderer.drawText(g, 0, 191, (String)TextRenderer.lines.elementAt(21), 0, 0);
			TextRenderer.drawText(g, (176 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(22), 0, 0)) / 2, 191, (String)TextRenderer.lines.elementAt(22), 0, 0);
		}
    }
	
    /**
     * Draws the score centered in a 57-pixel box at x 5. Multiplayer shows the current seat's
     * score and puts its name on the right; single player shows score on the player's turn and
     * pendingScore on the opponent's.
     */
    private void drawScore(Graphics g) {
        String number = "";
        g.setClip(0, 0, 176, 204);
        if (isMultiplayer) {
            number = String.valueOf(seatScores[seatIndex]);
            TextRenderer.drawText(g, 113 + (57 - TextRenderer.measureText((String)TextRenderer.lines.elementAt(nameIndices[seatIndex]), 1, 0)) / 2, 7, (String)TextRenderer.lines.elementAt(nameIndices[seatIndex]), 1, 0);
        } else {
            if (screen == 23) number = String.valueOf(score);
            if (screen == 22) number = String.valueOf(pendingScore);
        }
        TextRenderer.drawText(g, 5 + (57 - TextRenderer.measureText(number, 0, 0)) / 2, 7, number, 0, 0);
    }

    /**
     * Restarts the background track when it reaches its end, but only with music on, on a
     * menu-type screen and when the last resource played was that track, compared by reference
     * with the literal.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (musicEnabled &&
        		(screen == 0
        		|| screen == 1 
        		|| screen == 4 
        		|| screen == 26 
        		|| screen == 5 
        		|| screen == 2 
        		|| screen == 29)
        		&& musicPlayer != null && event == END_OF_MEDIA && SoundPlayer.resourceName == "/back.mid") {
        	musicPlayer = new SoundPlayer();
        	musicPlayer.play("/back.mid", "audio/midi", 1);
        	SoundPlayer.start();
        }
    }

    /**
     * Cycles the selected seat's name index forward through 54 to 65, so 65 wraps to 54; prevName
     * does the reverse.
     */
    private void nextName() {
        if (nameIndices[selected] < 65) {
        	nameIndices[selected]++;
        	return;
        }
        nameIndices[selected] = 54;
    }

    private void prevName() {
        if (nameIndices[selected] > 54) {
        	nameIndices[selected]--;
        	return;
        }
        nameIndices[selected] = 65;
    }

    /**
     * Removes the current seat after its shot by shifting later seats down and copying both arrays
     * one shorter. seatIndex then points at the following seat, or at 0 if the removed seat was
     * last: with three seats, removing seat 2 sets seatIndex to 0. One seat left ends the game on
     * screen 27; otherwise play hands off on screen 25.
     */
    private void removeSeat() {
        int[] newScores = new int[nameIndices.length - 1];
        removedScore += seatScores[seatIndex];
        for (int i = seatIndex; i < nameIndices.length - 1; i++) {
        	nameIndices[i] = nameIndices[i + 1];
        	seatScores[i] = seatScores[i + 1];
        }
        for (int i = 0; i < newScores.length; i++) {
        	newScores[i] = seatScores[i];
        }
        seatScores = newScores;
        int[] newNames = new int[nameIndices.length - 1];
        for (int i = 0; i < newNames.length; i++)
        	newNames[i] = nameIndices[i];
        nameIndices = newNames;
        if (seatIndex == newNames.length)
        	seatIndex = 0;
        if (nameIndices.length == 1) {
        	nextScreen = 27;
        	return;
        }
        nextScreen = 25;
    }

    /**
     * For example, with streak 2, spinCount 1 and randomInt returning 40, the reward is 100 + 40 *
     * 2 + 250 = 430.
     */
    private int calcReward() {
    	return 100 + TextRenderer.randomInt(101) * streak + 250 * spinCount;
    }

    /**
     * Covers the unfinished part of the bar in black, leaving 5 pixels of frame on each side. With
     * a 110-pixel bar at step 2 of 8, the cover starts 5 + 100 * 2 / 8 = 30 pixels in and is 100 *
     * 6 / 8 + 1 = 76 wide.
     */
    private void drawLoadBar(Graphics g) {
        int sX = (176 - loadBar.getWidth()) / 2;
        g.setClip(0, 0, 176, 204);
        g.setColor(0);
        g.drawImage(loadBar, sX, 179, 0);
        g.fillRect(sX + 5 + initStep * (loadBar.getWidth() - 10) / initSteps, 182, (loadBar.getWidth() - 10) * (initSteps - initStep) / initSteps + 1, 4);
    }

    // Internal actions: 1 up, 3 down, 4 left, 2 right, 9 fire, 5 left soft key, 6 right soft key
    private void mapKey(int keyCode) {
        // Codes -21 and -22 are the soft keys on handsets that report them this way. Codes 1, 2,
        // 5, 6 and 8 match the Canvas game-action values.
        switch (keyCode) {
	        case -22:
	            action = 6;
	            keyHeld = true;
	            return;
	        case -21:
	            action = 5;
	            keyHeld = true;
	            return;
	        case 1:
	        case KEY_NUM2:
	            action = 1;
	            keyHeld = true;
	            return;
	        case 2:
	        case KEY_NUM4:
	            action = 4;
	            keyHeld = true;
	            return;
	        case 5:
	        case KEY_NUM6:
	            action = 2;
	            keyHeld = true;
	            return;
	        case 6:
	        case KEY_NUM8:
	            action = 3;
	            keyHeld = true;
	            return;
	        case 8:
	        case KEY_NUM5:
	            action = 9;
	            keyHeld = true;
	            return;
	        case KEY_POUND:
	            action = 6;
	            keyHeld = true;
	            return;
	        case KEY_STAR:
	            action = 5;
	            keyHeld = true;
	            return;
	        // Keys 0, 7 and 9 set actions 10, 17 and 19, which no case in handleInput reads.
	        case KEY_NUM0:
	            action = 10;
	            keyHeld = true;
	            return;
	        case KEY_NUM7:
	        	action = 17;
	            keyHeld = true;
	            return;
	        case KEY_NUM9:
	        	action = 19;
	            keyHeld = true;
	            return;
	        // Any other key is mapped through its game action; an unmapped key clears the latch,
	        // and an exception from getGameAction leaves the earlier state in place.
	        default:
	            try {
	                switch (getGameAction(keyCode)) {	                	
	                    case Canvas.UP:
	                        action = 1;
	                        keyHeld = true;
	                        return;
	                    case Canvas.LEFT:
	                        action = 4;
	                        keyHeld = true;
	                        return;
	                    case Canvas.RIGHT:
	                        action = 2;
	                        keyHeld = true;
	                        return;
	                    case Canvas.DOWN:
	                        action = 3;
	                        keyHeld = true;
	                        return;
	                    case Canvas.FIRE:
	                        action = 9;
	                        keyHeld = true;
	                        return;
	                    default:
	                        action = 0;
	                        keyHeld = false;
	                }
	                return;
	            } catch (Exception ex) {
	            	return;
	            }
	    }
	}

    /**
     * Builds a bordered panel from area.png by drawing clipped slices of the same image: a 6-pixel
     * top strip, 5-pixel middle strips and a 6-pixel bottom strip, centered on screen. A height
     * over 204 is cut to 102. The text area's height is the height rounded up to a multiple of 5;
     * for example, 52 gives 55, with the panel top at (204 - 52 - 12) / 2 = 70.
     */
    private static void drawPanel(Graphics g, int panelHeight, ScrollableText message) {
        Image sImg = TextRenderer.loadImage("/area.png");
        if (panelHeight > 204)
            panelHeight = 102;
        int sLeft = (176 - sImg.getWidth()) / 2;
        int sTop = (204 - panelHeight - 12) / 2;
        g.setClip(sLeft, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, sLeft, sTop, 0);
        sTop += 6;
        int i;
        for (i = 0; i < panelHeight; i += 5) {
            g.setClip(sLeft, sTop, sImg.getWidth(), 5);
            // Each middle strip takes image rows from 6 onward by drawing the image 6 pixels above
            // the clip, and the bottom strip uses an 11-pixel shift.
            g.drawImage(sImg, sLeft, sTop - 6, 0);
            sTop += 5;
        }
        g.setClip(sLeft, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, sLeft, sTop - 11, 0);
        int mLeft = (176 - sImg.getWidth() + 10) / 2;
        int mBase = (204 - panelHeight - 12) / 2 + 5;
        g.setClip(mLeft, mBase, 94, i);
        message.paint(mLeft, mBase, 91, i, g);
    }

	/**
	 * Widens the panel to panelWidth by drawing the left and right edges of area.png separately,
	 * with the right copy shifted 5 pixels. A panelTop of -1 centers the panel vertically, and an
	 * image wider than the request falls back to drawPanel. The height is capped at 102.
	 */
	private void drawSizedPanel(Graphics g, int panelTop, int panelHeight, int panelWidth, ScrollableText message) {
        int i = 0;
        Image sImg = TextRenderer.loadImage("/area.png");
        if (sImg.getWidth() > panelWidth) {
            drawPanel(g, panelHeight, message);
            return;
        }
        if (panelHeight >= 102)
            panelHeight = 102;
        int sLeft = (176 - panelWidth) / 2;
        int sRight = sLeft + panelWidth - sImg.getWidth() + 5;
        int mTop = panelTop == -1 ? (204 - panelHeight - 12) / 2 : panelTop;
        g.setClip(sLeft, mTop, sImg.getWidth(), 6);
        g.drawImage(sImg, sLeft, mTop, 0);
        g.setClip(sRight, mTop, sImg.getWidth(), 6);
        g.drawImage(sImg, (sRight - 5), mTop, 0);
        mTop += 6;
        for (i = 0; i < panelHeight; i += 5) {
            g.setClip(sLeft, mTop, sImg.getWidth(), 5);
            g.drawImage(sImg, sLeft, mTop - 6, 0);
            g.setClip(sRight, mTop, sImg.getWidth(), 5);
            g.drawImage(sImg, (sRight - 5), mTop - 6, 0);
            mTop += 5;
        }
        g.setClip(sLeft, mTop, sImg.getWidth(), 6);
        g.drawImage(sImg, sLeft, mTop - 11, 0);
        g.setClip(sRight, mTop, sImg.getWidth(), 6);
        g.drawImage(sImg, (sRight - 5), mTop - 11, 0);
        int mLeft = (176 - panelWidth + 8) / 2;
        int mBase = (panelTop == -1 ? (204 - panelHeight - 12) / 2 + 5 : panelTop + 5);
        g.setClip(mLeft, mBase, panelWidth, i);
        message.paint(mLeft, mBase, panelWidth - 10, i, g);
    }

	/**
	 * Same frame as drawPanel, but with a single line of text centered in 94 pixels; on screen 100
	 * the frame is placed 60 pixels below the name grid's top instead of centered.
	 */
	private void drawTextPanel(Graphics g, int panelHeight, String text) {
        int offset = 0;
        Image sImg = TextRenderer.loadImage("/area.png");
        int sLeft = (176 - sImg.getWidth()) / 2;
        int sTop = (204 - panelHeight - 12) / 2;
        if (screen == 100) sTop = (204 - 12 * rowCount) / 2 + 60 + 5;
        g.setClip(sLeft, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, sLeft, sTop, 0);
        sTop += 6;
        for (offset = 0; offset < panelHeight; offset += 5) {
        	g.setClip(sLeft, sTop, sImg.getWidth(), 5);
            g.drawImage(sImg, sLeft, sTop - 6, 0);
            sTop += 5;
        }
        g.setClip(sLeft, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, sLeft, sTop - 11, 0);
        int tLeft = (176 - sImg.getWidth()) / 2 + 3;
        int tTop = (204 - panelHeight - 12) / 2 + 7;
        if (screen == 100) tTop = (204 - 12 * rowCount) / 2 + 60 + 7 + 5;
        g.setClip(tLeft, tTop, 94, offset);
        TextRenderer.drawText(g, tLeft + (94 - TextRenderer.measureText(text, 1, 0)) / 2, tTop, text, 1, 0);
    }

    private void drawOpponentTurn(Graphics g) {
    	g.setClip(0, 0, 176, 204);
        g.drawImage(tableBuffer, 0, 0, 0);
        g.drawImage(table, 0, 204 - table.getHeight(), 0);
        if (shooting) {
        	if (bodyFrame == bodyFrames.length - 1)
                drawTextPanel(g, 12, (String)TextRenderer.lines.elementAt(39));
            g.setClip(0, 0, 176, 204);
            g.drawImage(bodyFrames[bodyFrame], bodyOffsets[bodyFrame][0] + offsetX, bodyOffsets[bodyFrame][1] + offsetY, 0);
            return;
        }
    	g.setClip(0, 0, 176, 204);
        g.drawImage(bodyFrames[bodyFrame], bodyOffsets[bodyFrame][0], bodyOffsets[bodyFrame][1], 0);
        g.drawImage(handFrames[handFrame], bodyOffsets[bodyFrame][0] + handOffsets[handFrame][0], bodyOffsets[bodyFrame][1] + handOffsets[handFrame][1], 0);
        g.drawImage(rightHandFrames[rhFrame], bodyOffsets[bodyFrame][0] + rhOffsets[rhFrame][0], bodyOffsets[bodyFrame][1] + rhOffsets[rhFrame][1], 0);
        // The mark is only drawn with the hand on its last frame, and drawing it is also what
        // stops the bouncing.
        if (handFrame == handFrames.length - 1) 
        	drawOpponentMark(g);
    }

	/**
	 * Composes the player's turn into g. Unlike the opponent drawer, it changes state: during a
	 * shot it slides the body and ends revealing.
	 */
	private void drawPlayerTurn(Graphics g) {
		g.setClip(0, 0, 176, 204);
        g.drawImage(tableBuffer, 0, 0, 0);
        g.drawImage(table, 0, 204 - table.getHeight(), 0);
        if (isMultiplayer) g.drawImage(opponent, 45, 21, 0);
        else {
        	switch (level) {
		        case 0:
		        	g.drawImage(opponent, 55, 16, 0);
		            break;
		        case 1:
		        	g.drawImage(opponent, 55, 21, 0);
		            break;
		        case 2:
		        	g.drawImage(opponent, 55, 22, 0);
		            break;
		    }
        }
        g.setClip(0, 0, 176, 204);
        if (shooting) {
            // Once the shot's last frame is reached, each draw moves the body 10 pixels down and
            // left until its top is at y 204, and then clears revealing. With a frame top of 100
            // that takes 11 moves, and the 12th draw clears the flag.
            if (plFrame == playerFrames.length - 1 & revealing) {
                if (plOffsets[plFrame][1] + offsetY < 204) {
                	offsetY += 10;
                    offsetX -= 10;
                } else {
                    revealing = false;
                }
            }
            if (plFrame == playerFrames.length - 1) {
                drawPanel(g, popup.contentHeight, popup);
                g.setClip(0, 0, 176, 204);
            }
            g.drawImage(playerFrames[plFrame], plOffsets[plFrame][0] + offsetX, plOffsets[plFrame][1] + offsetY, 0);
            g.drawImage(chair, (176 - chair.getWidth()) / 2, 204 - chair.getHeight(), 0);
            return;
        }
    	// When offsetY is 2, the left arm is drawn in clipped passes before and after the body and
    	// chair, so only parts of it appear in front of them.
    	if (offsetY == 2) {
    		g.setClip(108, 96, 14, 24);
            g.drawImage(leftArmFrames[plLhFrame], plOffsets[plFrame][0] + leftArmOffsets[plLhFrame][0], plOffsets[plFrame][1] + leftArmOffsets[plLhFrame][1] + offsetY, 0);
    	}
    	g.setClip(0, 0, 176, 204);
        g.drawImage(playerFrames[plFrame], plOffsets[plFrame][0], plOffsets[plFrame][1], 0);
        g.drawImage(plRhFrames[plRhFrame], plOffsets[plFrame][0] + plRhOffsets[plRhFrame][0], plOffsets[plFrame][1] + plRhOffsets[plRhFrame][1], 0);
        g.drawImage(chair, (176 - chair.getWidth()) / 2, 204 - chair.getHeight(), 0);
        if (offsetY == 2) {
        	g.setClip(108, 96, 28, 20);
            g.drawImage(leftArmFrames[plLhFrame], plOffsets[plFrame][0] + leftArmOffsets[plLhFrame][0], plOffsets[plFrame][1] + leftArmOffsets[plLhFrame][1] + offsetY, 0);
            g.setClip(plOffsets[plFrame][0] + leftArmOffsets[plLhFrame][0], plOffsets[plFrame][1] + leftArmOffsets[plLhFrame][1], 30, leftArmFrames[plLhFrame].getHeight());
            g.drawImage(leftArmFrames[plLhFrame], plOffsets[plFrame][0] + leftArmOffsets[plLhFrame][0], plOffsets[plFrame][1] + leftArmOffsets[plLhFrame][1], 0);
            g.setClip(0, 0, 176, 204);
        }
        // In any other pose, the left arm is drawn once over the body, shifted by offsetY.
        if (offsetY != 2) g.drawImage(leftArmFrames[plLhFrame], plOffsets[plFrame][0] + leftArmOffsets[plLhFrame][0], plOffsets[plFrame][1] + leftArmOffsets[plLhFrame][1] + offsetY, 0);
        if (plRhFrame == plRhFrames.length - 1) drawPlayerMark(g);
    }

    /**
     * Writes every persistent field to record 1 of the "gun" store, adding the record if the store
     * is empty. Strings are written as an int length followed by writeChars; the field order here
     * must match loadGame exactly.
     */
    private void saveGame() {
    	try {
        	ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream gOut = new DataOutputStream(byteOut);
            gOut.writeBoolean(newGame);
            gOut.writeBoolean(musicEnabled);
            gOut.writeBoolean(vibrationEnabled);
            gOut.writeInt(playerCount);
            gOut.writeInt(level);
            gOut.writeInt(score);
            gOut.writeInt(pendingScore);
            for (int i = 0; i < 5; i++)
            	gOut.writeInt(highScores[i]);
            gOut.writeBoolean(playerTurn);
            for (int i = 0; i < highScores.length; i++) {
            	gOut.writeInt(highScoreNames[i].length());
            	gOut.writeChars(highScoreNames[i]);
            }
            // The names in the playerCount slots from 54 are written, the slots that loadGame puts
            // them back into. Any exception in this method is caught and printed, and nothing is
            // written.
            for (int i = 0; i < playerCount; i++) {
            	gOut.writeInt(((String)TextRenderer.lines.elementAt(54 + i)).length());
            	gOut.writeChars((String)TextRenderer.lines.elementAt(54 + i));
            }
            RecordStore rs = RecordStore.openRecordStore("gun", true);
            byte[] dataByte = byteOut.toByteArray();
	        if (rs.getNumRecords() == 0) {
	            rs.addRecord(dataByte, 0, dataByte.length);
	        } else {
	            rs.setRecord(1, dataByte, 0, dataByte.length);
	        }
	        rs.closeRecordStore();
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }
    
    /**
     * Reads the record in saveGame's order and returns false if there is no record or reading
     * fails. Fields are assigned as they are read, so a failure partway keeps the values read
     * before it.
     */
    private boolean loadGame() {
    	boolean loaded = true;
        try {
        	RecordStore rs = RecordStore.openRecordStore("gun", true);
            if (rs.getNumRecords() == 0) {
                loaded = false;
            } else {
                try {
                    byte[] data = rs.getRecord(1);
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                    DataInputStream gIn = new DataInputStream(byteIn);
                    newGame = gIn.readBoolean();
                    musicEnabled = gIn.readBoolean();
                    vibrationEnabled = gIn.readBoolean();
                    playerCount = gIn.readInt();
                    level = gIn.readInt();
                    score = gIn.readInt();
                    pendingScore = gIn.readInt();
                    for (int i = 0; i < 5; i++)
                    	highScores[i] = gIn.readInt();
                    playerTurn = gIn.readBoolean();
                    for (int i = 0; i < highScoreNames.length; i++) {
                    	int nameLength = gIn.readInt();
                        String name = "";
                        for (int j = 0; j < nameLength; j++)
                            name = name + gIn.readChar();
                        highScoreNames[i] = name;
                    }
                    // playerCount was read just before this point, so the same number of seat
                    // names is read back as was written.
                    for (int i = 0; i < playerCount; i++) {
                        int len = gIn.readInt();
                        String name = "";
                        for (int j = 0; j < len; j++)
                            name = name + gIn.readChar();
                        TextRenderer.lines.setElementAt(name, 54 + i);
                    }
                    gIn.close();
                } catch (Exception ex) {
                	loaded = false;
                    ex.printStackTrace();
                }
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
        	loaded = false;
            rse.printStackTrace();
        }
        return loaded;
    }

    /**
     * Draws one or two slices of the opponent's mark image next to the hand. Each slice is the
     * part of misc inside a clip placed by offsets plus clipOffsets. For example, stage 1 clips 10
     * pixels starting 19 + 5 pixels right of the hand.
     */
    private void drawOpponentMark(Graphics g) {
    	int[][] offsets = {
    		{ 28,  4 },
    		{ 19,  0 },
    		{  9,  0 },
    	};
    	int[][] clipOffsets = {
    		{  0,  5 },
    		{  5, 10 },
    		{ 15, 10 },
    	};
    	// A third bounce ends the landing: the count is held at 2, and the hand is frozen so the
    	// stop timer in update(22) can start. After a committed stop the count is zeroed, which
    	// lets the hand rewind.
    	if (bounceCount > 2) {
    		bounceCount = 2;
    		landed = false;
    		frozen = true;
    		if (locked && !shooting) bounceCount = 0;
    	}
    	g.setClip(bodyOffsets[0][0] + handOffsets[handFrame][0] + offsets[bounceCount][0] + clipOffsets[bounceCount][0], bodyOffsets[0][1] + handOffsets[handFrame][1], clipOffsets[bounceCount][1], misc.getHeight());
        g.drawImage(misc, (bodyOffsets[0][0] + handOffsets[handFrame][0]) + offsets[bounceCount][0], (bodyOffsets[0][1] + handOffsets[handFrame][1]) + offsets[bounceCount][1], 0);
        // Stage 2 also repeats the stage 0 slice, so both marks show at once.
        if (bounceCount == 2) {
        	g.setClip(bodyOffsets[0][0] + handOffsets[handFrame][0] + offsets[0][0] + clipOffsets[0][0], bodyOffsets[0][1] + handOffsets[handFrame][1], clipOffsets[0][1], misc.getHeight());
            g.drawImage(misc, (bodyOffsets[0][0] + handOffsets[handFrame][0]) + offsets[0][0], (bodyOffsets[0][1] + handOffsets[handFrame][1]) + offsets[0][1], 0);
        }
        g.setClip(0, 0, 176, 204);
    }

    /**
     * Player version of the mark, anchored to the right hand's offset relative to the player's
     * first body frame, with slices 20 pixels tall.
     */
    private void drawPlayerMark(Graphics g) {
    	int[][] offsets = {
    		{ 28, 13 },
    		{ 20,  6 },
    		{ 13,  6 },
    	};
    	int[][] clipOffsets = {
    		{  0,  3 },
    		{  3,  7 },
    		{ 10,  7 },
    	};
    	// This is the same clamp as in drawOpponentMark, but for screen 23. It only clears landed
    	// and does not set frozen. Clearing landed is what lets handleInput lock the turn and lets
    	// drawSoftKeys show the lock label.
    	if (bounceCount > 2) {
    		bounceCount = 2;
    		landed = false;
    	}
    	g.setClip(plOffsets[0][0] + plRhOffsets[plRhFrame][0] + offsets[bounceCount][0] + clipOffsets[bounceCount][0], plOffsets[0][1] + plRhOffsets[plRhFrame][1], clipOffsets[bounceCount][1], 20);
        g.drawImage(misc, (plOffsets[0][0] + plRhOffsets[plRhFrame][0]) + offsets[bounceCount][0], (plOffsets[0][1] + plRhOffsets[plRhFrame][1]) + offsets[bounceCount][1], 0);
        if (bounceCount == 2) {
        	g.setClip(plOffsets[0][0] + plRhOffsets[plRhFrame][0] + offsets[0][0] + clipOffsets[0][0], plOffsets[0][1] + plRhOffsets[plRhFrame][1], clipOffsets[0][1], 20);
            g.drawImage(misc, (plOffsets[0][0] + plRhOffsets[plRhFrame][0]) + offsets[0][0], (plOffsets[0][1] + plRhOffsets[plRhFrame][1]) + offsets[0][1], 0);
            // Stage 2 also clears landed here, on every draw at that stage.
            landed = false;
        }
        g.setClip(0, 0, 176, 204);
    }

    /**
     * Loads the current level's opponent from its animation file: an unsigned byte frame count,
     * then two shorts per frame, for body, hand and right hand in turn, with an image per frame.
     * It also sets the small portrait and name and rebuilds the background. Any exception is
     * ignored, which can leave the arrays only partly filled.
     */
    private void loadCharacter() {
        try {
        	InputStream animIn;
            DataInputStream dIn;
            switch (level) {
	            case 0:
	                animIn = "/toni/anim.anm.anm".getClass().getResourceAsStream("/toni/anim.anm.anm");
	                dIn = new DataInputStream(animIn);
	                int bodyCount = dIn.readUnsignedByte();
	                bodyFrames = new Image[bodyCount];
	                for (int i = 0; i < bodyCount; i++)
	                    bodyFrames[i] = TextRenderer.loadImage("/toni/toni_" + (i + 1) + ".png");
	                bodyOffsets = new int[bodyCount][2];
	                for (int i = 0; i < bodyCount; i++) {
	                	bodyOffsets[i][0] = dIn.readShort();
	                    // An x offset above 127 is made negative by subtracting 255, so a stored
	                    // 250 becomes -5; hand x offsets are used as stored.
	                    if (bodyOffsets[i][0] > 127)
	                    	bodyOffsets[i][0] -= 255;
	                    bodyOffsets[i][1] = dIn.readShort();
	                }
	                int handCount = dIn.readUnsignedByte();
	                handFrames = new Image[handCount];
	                for (int i = 0; i < handCount; i++)
	                    handFrames[i] = TextRenderer.loadImage("/toni/hand" + (i + 1) + ".png");
	                handOffsets = new int[handCount][2];
	                for (int i = 0; i < handCount; i++) {
	                	handOffsets[i][0] = dIn.readShort();
	                    handOffsets[i][1] = dIn.readShort();
	                }
	                int rhCount = dIn.readUnsignedByte();
	                rightHandFrames = new Image[rhCount];
	                for (int i = 0; i < rhCount; i++)
	                    rightHandFrames[i] = TextRenderer.loadImage("/toni/rh" + (i + 1) + ".png");
	                rhOffsets = new int[rhCount][2];
	                for (int i = 0; i < rhCount; i++) {
	                	rhOffsets[i][0] = dIn.readShort();
	                    if (rhOffsets[i][0] > 127)
	                    	rhOffsets[i][0] -= 255;
	                    rhOffsets[i][1] = dIn.readShort();
	                }
	                opponent = TextRenderer.loadImage("/toni/small.png");
	                opponentName = (String)TextRenderer.lines.elementAt(74);
	                drawBackground(0);
	                dIn.close();
	                animIn.close();
	                break;
	            case 1:
	                animIn = "/ali/anim.anm.anm".getClass().getResourceAsStream("/ali/anim.anm.anm");
	                dIn = new DataInputStream(animIn);
	                bodyCount = dIn.readUnsignedByte();
	                bodyFrames = new Image[bodyCount];
	                for (int i = 0; i < bodyCount; i++)
	                    bodyFrames[i] = TextRenderer.loadImage("/ali/ali" + i + ".png");
	                bodyOffsets = new int[bodyCount][2];
	                for (int i = 0; i < bodyCount; i++) {
	                	bodyOffsets[i][0] = dIn.readShort();
	                    if (bodyOffsets[i][0] > 127)
	                    	bodyOffsets[i][0] -= 255;
	                    bodyOffsets[i][1] = dIn.readShort();
	                }
	                handCount = dIn.readUnsignedByte();
	                handFrames = new Image[handCount];
	                for (int i = 0; i < handCount; i++)
	                    handFrames[i] = TextRenderer.loadImage("/ali/hand" + i + ".png");
	                handOffsets = new int[handCount][2];
	                for (int i = 0; i < handCount; i++) {
	                	handOffsets[i][0] = dIn.readShort();
	                    handOffsets[i][1] = dIn.readShort();
	                }
	                rhCount = dIn.readUnsignedByte();
	                rightHandFrames = new Image[rhCount];
	                for (int i = 0; i < rhCount; i++)
	                    rightHandFrames[i] = TextRenderer.loadImage("/ali/rh" + i + ".png");
	                rhOffsets = new int[rhCount][2];
	                for (int i = 0; i < rhCount; i++) {
	                	rhOffsets[i][0] = dIn.readShort();
	                    if (rhOffsets[i][0] > 127)
	                    	rhOffsets[i][0] -= 255;
	                    rhOffsets[i][1] = dIn.readShort();
	                }
	                opponent = TextRenderer.loadImage("/ali/small.png");
	                opponentName = (String)TextRenderer.lines.elementAt(75);
	                drawBackground(0);
	                dIn.close();
	                animIn.close();
	                break;
	            case 2:
	                animIn = "/don/anim.anm.anm".getClass().getResourceAsStream("/don/anim.anm.anm");
	                dIn = new DataInputStream(animIn);
	                bodyCount = dIn.readUnsignedByte();
	                bodyFrames = new Image[bodyCount];
	                for (int i = 0; i < bodyCount; i++)
	                    bodyFrames[i] = TextRenderer.loadImage("/don/don" + i + ".png");
	                bodyOffsets = new int[bodyCount][2];
	                for (int i = 0; i < bodyCount; i++) {
	                	bodyOffsets[i][0] = dIn.readShort();
	                    if (bodyOffsets[i][0] > 127)
	                    	bodyOffsets[i][0] -= 255;
	                    bodyOffsets[i][1] = dIn.readShort();
	                }
	                handCount = dIn.readUnsignedByte();
	                handFrames = new Image[handCount];
	                for (int i = 0; i < handCount; i++)
	                    handFrames[i] = TextRenderer.loadImage("/don/hand" + i + ".png");
	                handOffsets = new int[handCount][2];
	                for (int i = 0; i < handCount; i++) {
	                	handOffsets[i][0] = dIn.readShort();
	                    handOffsets[i][1] = dIn.readShort();
	                }
	                rhCount = dIn.readUnsignedByte();
	                rightHandFrames = new Image[rhCount];
	                for (int i = 0; i < rhCount; i++)
	                    rightHandFrames[i] = TextRenderer.loadImage("/don/rh" + i + ".png");
	                rhOffsets = new int[rhCount][2];
	                for (int i = 0; i < rhCount; i++) {
	                	rhOffsets[i][0] = dIn.readShort();
	                    if (rhOffsets[i][0] > 127)
	                    	rhOffsets[i][0] -= 255;
	                    rhOffsets[i][1] = dIn.readShort();
	                }
	                opponent = TextRenderer.loadImage("/don/small.png");
	                opponentName = (String)TextRenderer.lines.elementAt(76);
	                drawBackground(0);
	                dIn.close();
	                animIn.close();
	                return;
            }
        } catch (Exception ex) { }
    }

    /**
     * Loads the player's animation in the same format, in the order body, left arm, right hand;
     * currentText briefly holds the resource path.
     */
    private void loadPlayerAnim() {
    	currentText = "/pl/anim.anm.anm";
        try {
        	InputStream animIn = currentText.getClass().getResourceAsStream(currentText);
            DataInputStream dIn = new DataInputStream(animIn);
            int frameCount = dIn.readUnsignedByte();
            playerFrames = new Image[frameCount];
            for (int i = 0; i < frameCount; i++)
                playerFrames[i] = TextRenderer.loadImage("/pl/pl" + i + ".png");
            plOffsets = new int[frameCount][2];
            for (int i = 0; i < frameCount; i++) {
            	plOffsets[i][0] = dIn.readShort();
                if (plOffsets[i][0] > 127)
                	plOffsets[i][0] -= 255;
                plOffsets[i][1] = dIn.readShort();
            }
            int lhFrames = dIn.readUnsignedByte();
            leftArmFrames = new Image[lhFrames];
            for (int i = 0; i < lhFrames; i++)
                leftArmFrames[i] = TextRenderer.loadImage("/pl/lh" + i + ".png");
            leftArmOffsets = new int[lhFrames][2];
            for (int i = 0; i < lhFrames; i++) {
            	leftArmOffsets[i][0] = dIn.readShort();
                if (leftArmOffsets[i][0] > 127)
                	leftArmOffsets[i][0] -= 255;
                leftArmOffsets[i][1] = dIn.readShort();
            }
            int rhFrames = dIn.readUnsignedByte();
            plRhFrames = new Image[rhFrames];
            for (int i = 0; i < rhFrames; i++)
                plRhFrames[i] = TextRenderer.loadImage("/pl/rh" + i + ".png");
            plRhOffsets = new int[rhFrames][2];
            for (int i = 0; i < rhFrames; i++) {
            	plRhOffsets[i][0] = dIn.readShort();
            	plRhOffsets[i][1] = dIn.readShort();
            }
            dIn.close();
            animIn.close();
        } catch (Exception ex) { }
    }

    /**
     * Inserts score at the first rank it strictly beats, shifting lower entries down so the fifth
     * drops off. With scores 500, 300, 200, 0, 0, a score of 300 goes to index 2, because a tie
     * ranks below the existing entry.
     */
    private boolean addHighScore() {
        for (int i = 0; i < 5; i++) {
            if (score > highScores[i]) {
                for (int j = 4; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                    highScoreNames[j] = highScoreNames[j - 1];
                }
                highScores[i] = score;
                highScoreNames[i] = nickname;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every tick. Thirty seconds after idleStart the background is shifted 2 pixels left, and
     * after idleGrace more milliseconds it is redrawn in place and the timer restarts. Input never
     * resets idleStart, so this repeats about every 30.5 s.
     */
    private void checkIdle() {
        if (idleStart == 0L) {
        	idleStart = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - idleStart > 30000L) {
        	if (System.currentTimeMillis() - idleStart > 30000 + idleGrace) {
        		drawBackground(0);
        		idleStart = 0L;
        	} else {
        		drawBackground(-2);
        	}
        }
    }

    /**
     * This draws the name-entry grid with 12 px cells from x 23, one row per columnCount
     * characters starting at font index gridStart. It stops at gridEnd. The cursor cell gets a
     * white box, and the typed text goes in the panel below.
     */
    private void drawNameGrid(Graphics g) {
    	int offset = 0;
        // The frame's height is 12 pixels per grid row, and the frame is centered vertically with
        // 5 pixels added.
        int sTop = (204 - 12 * rowCount) / 2 + 5;
        int sHeight = 12 * rowCount;
        Image sImg = TextRenderer.loadImage("/area.png");
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);
        g.drawImage(background, 0, 0, 0);
        // The right edge is drawn from a second copy of area.png, so the frame spans x 19 to about
        // 161.
        int sLeft = 156 - sImg.getWidth() + 5;
        g.setClip(19, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, 19, sTop, 0);
        g.setClip(sLeft, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, (sLeft - 5), sTop, 0);
        sTop += 6;
        for (offset = 0; offset < sHeight; offset += 5) {
        	g.setClip(19, sTop, sImg.getWidth(), 5);
            g.drawImage(sImg, 19, sTop - 6, 0);
            g.setClip(sLeft, sTop, sImg.getWidth(), 5);
            g.drawImage(sImg, (sLeft - 5), sTop - 6, 0);
            sTop += 5;
        }
        g.setClip(19, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, 19, sTop - 11, 0);
        g.setClip(sLeft, sTop, sImg.getWidth(), 6);
        g.drawImage(sImg, (sLeft - 5), sTop - 11, 0);
        int sX = 23;
        int sY = (204 - 12 * rowCount) / 2 + 6 + 5;
        for (int row = 0; row < rowCount; row++) {
        	for (int col = 0; col < columnCount; col++) {
        		// The last row stops at gridEnd; with 32 characters and 11 columns it holds 10
        		// cells.
        		if (gridStart + col + row * columnCount < gridEnd) {
        			TextRenderer.drawChar(g, sX, sY, gridStart + row * columnCount + col);
        			if (cursorIndex == gridStart + row * columnCount + col) {
        				g.setColor(16777215);
            			g.setClip(0, 0, 176, 204);
            			g.drawRect(sX - 1, sY, 11, 11);
        			}
        			sX += 12;
        		} else {
        			break;
        		}
        	}
            sY += 12;
            sX = 23;
        }
        // The text typed so far is shown in a one-line panel below the grid.
        drawTextPanel(g, 12, typedText);
    }
}
