/*
 * Runs the taxi game screen: a worker thread started in showNotify loops in run and dispatches on
 * resources.currentLevel.formatVersion, which serves as a phase code (0 only repaints, 1 simulates
 * through tick, 2 loads the next stop or ends the game, 4 and 5 build message text and then
 * repaint). Key handlers write steering and acceleration into static Taxi fields and move the
 * phase forward. Message text comes from key/value entries in the /data.sc resource. paint,
 * paintHud and paintBackdrop draw the clock, hints, money, message box and effects over the
 * superclass drawing, loading effect graphics from .sc resources on first use. Most state is
 * shared through static fields of Taxi, PursuitAgent and ChicagoGame.
 */
package com.ixnovia.games.chicago;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import core.GameMidlet;
import game.GameCanvas;
import game.ResourceManager;
import game.Sprite;
import game.Level;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BarCanvas extends GameCanvas implements Runnable {

    /**
     * Fetched again from the current Graphics by every method that draws through it, so any value
     * left here is only the most recent one.
     */
    DirectGraphics directGraphics;
    Graphics mutableG;
    /**
     * Blink counters for the hint and money text: shown while below 5, hidden from 5 to 11, then
     * reset, giving a 12-paint cycle with 5 visible paints.
     */
    int hintTicks = 0, moneyTicks = 0;
    /**
     * Set by FIRE only in the driving phase; while it is true paintHud draws the aim line, which
     * also applies damage.
     */
    boolean fireHeld;
    /**
     * Set when the agent is destroyed in game state 5, so that phase 2 ends the game instead of
     * loading another stop.
     */
    boolean levelEnding = false;
    /**
     * Captured at the first frame of each smog cycle, so the puff stays where it started while the
     * taxi keeps moving.
     */
    short smogX = 0, smogY = 0;
    /**
     * Lines of the current message; null means no message. run rebuilds the text in phases 4 and 5
     * when this is null, and in an ending phase 2 a null here stops the game.
     */
    String[] messageLines;
    /**
     * Read by the paint and key threads and written by the run thread, so it is accessed only
     * through the synchronized isLoading and setLoading.
     */
    private boolean loading = false;
    /**
     * run keeps looping only while this field refers to the thread running it; setting it to null
     * or replacing it stops the old loop at its next check.
     */
    Thread thread;

    /**
     * Each entry is a smog frame; values below 3 draw a puff and 3 draws nothing. drawSmog wraps
     * the index at 7, 5 or 3 depending on health, which leaves 4, 2 or 0 blank frames between
     * puffs.
     */
    int[] smogFrames = {0, 1, 2, 3, 3, 3, 3};
    int[] fireFrames = {0, 1, 2};   
    int smogIndex = 0, fireIndex = 0;
    Random random = new Random();
    int lineIndex = 0, rectIndex = 0;    

    public final void keyPressed(int keyCode) {
        try {
            super.keyPressed(keyCode);
            
            // Key presses are ignored during loading. keyReleased also returns early in that
            // state, so the turn is cleared here; otherwise a key held across a load would keep
            // the taxi turning after release.
            if (loading) {
                Taxi.turnRate = 0;
                return;
            }

            // Dropping the message and switching to phase 4 makes run rebuild the text through
            // buildMessages on its next pass.
            if (keyCode == Canvas.KEY_POUND) {
                messageLines = null;
                resources.currentLevel.formatVersion = 4;
                return;
            }

            switch (getGameAction(keyCode)) {
                // The sign of the turn flips when Taxi.speed is negative: LEFT gives +15 going
                // forward and -15 in reverse, and RIGHT does the opposite.
                case Canvas.LEFT:
                    if (Taxi.speed < 0) {
                        Taxi.turnRate = -15;
                    } else {
                        Taxi.turnRate = 15;
                    }
                    break;
                case Canvas.RIGHT:
                    if (Taxi.speed < 0) {
                        Taxi.turnRate = 15;
                    } else {                             
                        Taxi.turnRate = -15;
                    }
                    break;
                case Canvas.UP:
                    // When a message has been scrolled (firstRow > 0), UP goes back one page of
                    // screen rows minus 2, the same page size as maxRow in drawMessageBox; for
                    // example a 208 px screen with a 13 px font gives 14 rows. With no scroll, UP
                    // accelerates.
                    if (firstRow > 0) {
                        firstRow -= (getHeight() / font.getHeight() - 2);
                        lastRow = firstRow;
                    } else {
                        Taxi.accel = 2;
                    }
                    break;
                case Canvas.DOWN:
                    // If the box overflowed, the next page starts just after the last row drawn;
                    // otherwise DOWN sets a negative acceleration.
                    if (messageFull) {
                        firstRow = (short) (lastRow + 1);
                        messageFull = false;
                    } else {
                        Taxi.accel = -2;
                    }
                    break;
                case Canvas.FIRE:                    
                    // FIRE moves the phase forward: 0 goes to 4 (rebuild the message), 4 or 5 goes
                    // to 1 (drive) with the scroll reset, and 2 drops the message, which lets an
                    // ending phase 2 in run record the score and stop. In any other phase it
                    // starts aiming.
                    if (resources.currentLevel.formatVersion == 0) {                        
                        lastRow = 0;
                        firstRow = 0;
                        messageLines = null;
                        messageFull = false;
                        resources.currentLevel.formatVersion = 4;
                    } else if (resources.currentLevel.formatVersion == 4
                            || resources.currentLevel.formatVersion == 5) {                        
                        lastRow = 0;
                        firstRow = 0;
                        messageLines = null;
                        messageFull = false;
                        resources.currentLevel.formatVersion = 1;
                    } else if (resources.currentLevel.formatVersion == 2) {
                        messageLines = null;
                    } else {
                        fireHeld = true;                        
                    }
                    break;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    protected final void keyReleased(int keyCode) {
        try {
            if (loading) {
                return;
            }
            
            // Each release clears only the Taxi field that its press set; FIRE ends aiming.
            switch (getGameAction(keyCode)) {
                case Canvas.LEFT:
                    Taxi.turnRate = 0;
                    break;
                case Canvas.RIGHT:
                    Taxi.turnRate = 0;
                    break;
                case Canvas.FIRE:
                    fireHeld = false;
                    break;
                case Canvas.UP:
                    Taxi.accel = 0;
                    break;
                case Canvas.DOWN:
                    Taxi.accel = 0;
                    break;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void tick() {
        // Start time of this tick, used below to pace each tick to about 100 ms.
        long currentTime = System.currentTimeMillis();
        resources.update();

        // Every timer counts down by 100 per tick, matching the nominal tick length, so the values
        // read as milliseconds; a timer set to 2000 lasts 20 ticks.
        if (Taxi.penaltyTimer > 0) {
            Taxi.penaltyTimer -= 100;
        }        

        if (PursuitAgent.hitTimer > 0) {
            PursuitAgent.hitTimer -= 100;
        }        

        if (Taxi.pauseTimer > 0) {
            Taxi.pauseTimer -= 100;
        }

        if (arrowTimer > 0) {
            arrowTimer -= 100;
        }

        if (PursuitAgent.targetTimer > 0) {
            PursuitAgent.targetTimer -= 100;
        }

        // Taxi.score works as the game clock shown by drawTime. In game state 3 it counts down and
        // the game is over once it drops below zero. Otherwise it counts up, and in state 4 each
        // full second (score a multiple of 1000) takes 100 off timeRemaining, so 1000 and 2000
        // each cost 100.
        if (!Taxi.finished) {
            if (ChicagoGame.gameState == 3) {
                Taxi.score -= 100;

                if (Taxi.score < 0) {
                    messageLines = loadMessage("OVER");
                    resources.currentLevel.formatVersion = 2;
                }
            } else {
                Taxi.score += 100;

                if (ChicagoGame.gameState == 4 && (Taxi.score % 1000) == 0) {
                    Taxi.timeRemaining -= 100;
                }
            }
        }

        // A dead taxi also moves to phase 2 with the OVER message; run ends the game once FIRE
        // dismisses that message.
        if (Taxi.dead) {
            messageLines = loadMessage("OVER");
            resources.currentLevel.formatVersion = 2;
        }

        try {
            // Sleeps for the rest of the 100 ms tick but never less than 20 ms: 30 ms of work
            // gives a 70 ms sleep, and 95 ms of work gives 20 ms.
            Thread.sleep(Math.max(100 - (System.currentTimeMillis() - currentTime), 20));
        } catch (Throwable t) {
            // An interruption is rethrown unchecked, which ends run's loop through its catch.
            throw rethrow(t);
        }
    }

    public final void idle() {
        // Used by the phases that do not simulate: it repaints, then waits 80 ms so the loop does
        // not spin.
        repaint();

        try {
            Thread.sleep(80L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the phase-4 message for the current game state from data.sc entries split into lines,
     * then adds stop names, amounts or a prefix to the first line. Any state not listed yields a
     * one-line error text.
     */
    public final String[] buildMessages() {
        String[] startBars1;

        switch (ChicagoGame.gameState) {
            case 1:
                if (Taxi.karelMode) {
                    startBars1 = Level.splitBars(readEntry("Skladnik7"));                    
                } else {
                    startBars1 = Level.splitBars(readEntry("START1"));
                    // The stop name is appended to the last line, which assumes the entry splits
                    // into at least one line.
                    startBars1[startBars1.length - 1] += (" " + ChicagoGame.stopNames[ChicagoGame.stageTime]);
                }
                break;
            case 2:                
                startBars1 = Level.splitBars(readEntry("START25"));
                startBars1[0] = "Bill: " + startBars1[0];                  
                startBars1[startBars1.length - 1] += ("" + ChicagoGame.stopNames[ChicagoGame.stageIndex]);                
                break;
            case 3:            
                startBars1 = Level.splitBars(readEntry("START3"));
                startBars1[0] = "Bill: " + startBars1[0];
                break;
            case 4:
                String[] resBars;                                

                // The closing text depends on the thresholds bonusPoints <= 30000, <= 310000, and
                // above that.
                if (Taxi.bonusPoints <= 30000) {
                    resBars = Level.splitBars(readEntry("END30"));
                } else if (Taxi.bonusPoints <= 310000) {
                    resBars = Level.splitBars(readEntry("END31"));
                } else {
                    resBars = Level.splitBars(readEntry("END32"));
                }                                              

                resBars[0] = "Bill: " + resBars[0];
                resBars = joinLines(resBars, Level.splitBars(readEntry("START4")));
                // The target text entry is named "BARS" followed by targetStop * 3 + randomSide;
                // for example targetStop 2 and randomSide 1 read "BARS7".
                short targetIndex = (short)(ChicagoGame.targetStop * 3 + ChicagoGame.randomSide);
                String targetTag = "BARS" + targetIndex;
                String[] targetPrefix = new String[]{ new String(Texts.get("bar")) };                
                resBars = joinLines(resBars, targetPrefix);
                // The one-element array is reused: joinLines copied the earlier reference into a
                // new array, so replacing element 0 here does not change resBars.
                targetPrefix[0] = new String(readEntry(targetTag));
                startBars1 = joinLines(resBars, targetPrefix);

                break;
            case 5:                            
                startBars1 = Level.splitBars(readEntry("START5"));
                startBars1[0] = "Bill: " + startBars1[0];                
                break;
            case 25:
                String[] resBars2;

                // The closing text depends on the thresholds timeRemaining >= 400000, >= 150000,
                // and below that; the amount itself is appended after "$ " on the last END1 line.
                if (Taxi.timeRemaining >= 400000) {
                    resBars2 = Level.splitBars(readEntry("END12"));
                } else if (Taxi.timeRemaining >= 150000) {
                    resBars2 = Level.splitBars(readEntry("END11"));
                } else {
                    resBars2 = Level.splitBars(readEntry("END10"));
                }                                

                resBars2[0] = "Bill: " + resBars2[0];                
                resBars2 = joinLines(resBars2, Level.splitBars(readEntry("START2")));
                startBars1 = Level.splitBars(readEntry("END1"));                
                startBars1[startBars1.length - 1] += ("$ " + Taxi.timeRemaining);
                startBars1 = joinLines(resBars2, startBars1);
                break;
            case 45:
                startBars1 = Level.splitBars(readEntry("END45"));
                startBars1[0] = "Bill: " + startBars1[0];            
                
                // This case also switches the game to state 4, so the next build takes the case-4
                // branch.
                ChicagoGame.gameState = 4;
                break;
            default:
                startBars1 = new String[]{"error..."};
        }
        return startBars1;
    }

    public final String[] loadMessage(String id) {
        // Reads one data.sc entry and splits it into message lines.
        String text = readEntry(id);
        return Level.splitBars(text);
    }

    /**
     * Reopens /data.sc and scans it from the start on each call, so each lookup costs a read up to
     * the matching entry. Each record is a key ending at ':', one more character that is
     * discarded, then a value ending at a newline. The first matching key wins.
     */
    public static String readEntry(String name) {
        InputStream is = BarCanvas.class.getResourceAsStream("/data.sc");
        String key, val = "";

        try {
            do {
                key = readUntil(is, ':');
                // Discards the single character that follows the colon before the value is read.
                is.read();
                val = readUntil(is, '\n');

                if (name.equals(key)) {
                    return val;
                }
            } while (!"".equals(key));

            return "-" + name;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        // Reached only after an IOException; it returns the last value read, or the empty initial
        // value.
        return val;
    }

    /**
     * Reads bytes up to the delimiter or end of stream and drops the delimiter and every '\r', so
     * files with CRLF line ends give the same text. A key or value must fit in the 1024-byte
     * buffer.
     */
    private static String readUntil(InputStream is, int delim) throws IOException {
        int ch, count = 0;
        byte[] buffer = new byte[1024];
        do {
            ch = is.read();
            if (ch == '\r') {
                continue;
            }
            
            if (ch < 0 || ch == delim) {
                break;
            }
            buffer[count++] = (byte) ch;
        } while (true);
        try {
            // Decodes as UTF-8 and falls back to the platform's default encoding if that encoding
            // is unavailable.
            return new String(buffer, 0, count, "UTF-8");
        } catch (Exception e) {
            return new String(buffer, 0, count);
        }
    }

    /**
     * Returns a new array with lines1 followed by lines2, for example lengths 2 and 3 give 5; the
     * inputs are left unchanged and the string references are shared.
     */
    public final String[] joinLines(String[] lines1, String[] lines2) {
        int len1 = lines1.length;
        int len2 = lines2.length;
        String[] result = new String[len1 + len2];

        System.arraycopy(lines1, 0, result, 0, len1);
        System.arraycopy(lines2, 0, result, len1, len2);
        return result;
    }

    /**
     * Places the taxi in the newly loaded level before the superclass refresh runs.
     */
    public final void refresh(Object type) {
        // перемещаем такси на позицию на предыдущей улице
        if (type == "DCIL") {
            Taxi sprite = (Taxi) resources.currentLevel.getActor(0);

            // lastEdge is -1 only after update starts a new game. In that case the taxi goes to
            // the route-table-A point for homeStop at index startDirection. Each action index
            // equals angle / 15, so 180 gives 12, 90 gives 6 and 270 gives 18.
            if (Taxi.lastEdge == -1) {
                short[][] edges = (short[][]) ChicagoGame.routeTablesA.get(new Integer(homeStop));
                sprite.move(edges[startDirection][0], edges[startDirection][1]);
                
                if (startDirection == 0) {
                    Taxi.targetAngle = 180;
                    sprite.angle = 180;
                    sprite.setCurrentAction((short) 12);
                }
                if (startDirection == 1) {
                    Taxi.targetAngle = 90;
                    sprite.angle = 90;
                    sprite.setCurrentAction((short) 6);
                }
                if (startDirection == 2) {
                    Taxi.targetAngle = 0;
                    sprite.angle = 0;
                    sprite.setCurrentAction((short) 0);
                }
                if (startDirection == 3) {
                    Taxi.targetAngle = 270;
                    sprite.angle = 270;
                    sprite.setCurrentAction((short) 18);
                }
            } else {
                // After crossing a street edge, the taxi keeps the heading and action saved by
                // onStopReached and enters from the opposite side. Leaving by edge 0 (top) puts it
                // at the bottom, edge 1 (right) at x 0, edge 2 (bottom) at y 0 and edge 3 (left)
                // at the right.
                Taxi.targetAngle = savedTargetAngle;
                sprite.setCurrentAction(savedAction);

                // The far limits are the level size in pixels minus the sprite frame size, so the
                // sprite stays inside; for example 20 tiles of 16 px with a 24 px wide frame give
                // 296.
                short maxX = (short) (resources.currentLevel.width * ResourceManager.tileWidth - sprite.frameData[1]);
                short maxY = (short) (resources.currentLevel.height * ResourceManager.tileHeight - sprite.frameData[2]);
                switch (Taxi.lastEdge) {
                    case 0:                        
                        sprite.move(savedX, maxY);
                        break;
                    case 1:            
                        sprite.move((short) 0, savedY);
                        break;
                    case 2:                        
                        sprite.move(savedX, (short) 0);
                        break;
                    case 3:                        
                        sprite.move(maxX, savedY);
                        break;
                }

                sprite.updateMover();
            }
        }
        super.refresh(type);
    }

    public BarCanvas(GameMidlet midlet, ResourceManager resources) {
        // buildLayers runs right after the superclass sets up; then the backlight is set to full
        // level 100 through the Nokia device API.
        super(midlet, resources);
        buildLayers();
        DeviceControl.setLights(0, 100);
    }

    public final void run() {
        try {
            // Comparing with the current thread means a new thread from showNotify, or null from
            // hideNotify, makes an older loop exit.
            while (thread != null && Thread.currentThread() == thread) {
                if (resources.currentLevel != null) {

                    switch (resources.currentLevel.formatVersion) {
                        case 0:
                            idle();
                            break;
                        case 1:
                            tick();

                            // edgeReached is set elsewhere when the taxi hits an edge. Only a
                            // non-negative stop link for that edge, meaning another stop lies
                            // beyond it, switches to phase 2; otherwise the flag is just cleared
                            // and driving goes on.
                            if (ChicagoGame.edgeReached) {
                                if (ChicagoGame.stopLinks[resources.levelIndex][Taxi.lastEdge] >= 0) {
                                    resources.currentLevel.formatVersion = 2;
                                }
                                ChicagoGame.edgeReached = false;
                            }
                            break;
                        case 2:
                            // In normal play phase 2 loads the next stop. When the score is
                            // negative, the taxi is dead or the level is ending, it waits for FIRE
                            // to clear the message, then records timeRemaining as a high score and
                            // stops this loop.
                            if (Taxi.score >= 0 && !Taxi.dead && !levelEnding) {
                                onStopReached();
                            } else {
                                if (messageLines == null) {
                                    addHighScore(Taxi.timeRemaining, "" + Taxi.timeRemaining);
                                    thread = null;
                                } else {
                                    idle();
                                }
                            }
                            break;
                        case 4:
                            if (messageLines == null) {
                                // The loading flag with a null message makes paint show
                                // "Loading..." while the text is read; the text is built only once
                                // per phase because it stays non-null afterwards.
                                setLoading(true);
                                repaint();
                                messageLines = buildMessages();
                                setLoading(false);
                            }
                            idle();
                            break;
                        case 5:
                            if (messageLines == null) {
                                setLoading(true);
                                repaint();
                                String introLine1, skladnikIndex;
                                // nextInt() % 10 lies between -9 and 9, so its absolute value
                                // picks an entry suffix from 0 to 9.
                                short rxx = (short) Math.abs(random.nextInt() % 10);

                                // In state 3 a random "Skladnik" entry follows the "skladnik" text
                                // line. Otherwise a random "Barman" entry sits between the
                                // "barman" line and the "bar" line, followed by the BARS entry for
                                // the target built as in buildMessages.
                                if (ChicagoGame.gameState == 3) {
                                    skladnikIndex = "Skladnik" + rxx;
                                    messageLines = loadMessage(skladnikIndex);
                                    introLine1 = new String(Texts.get("skladnik"));
                                    messageLines = joinLines(new String[]{introLine1}, messageLines);

                                } else {
                                    introLine1 = "Barman" + rxx;
                                    skladnikIndex = "BARS" + (ChicagoGame.targetStop * 3 + ChicagoGame.randomSide);
                                    String[] introLine2 = new String[]{new String(Texts.get("barman"))};
                                    String[] startBarsExtra = loadMessage(skladnikIndex);
                                    messageLines = loadMessage(introLine1);
                                    messageLines = joinLines(introLine2, messageLines);
                                    // The one-element array is reused after joinLines has copied
                                    // its first element, so replacing it here leaves the earlier
                                    // lines as they were.
                                    introLine2[0] = new String(Texts.get("bar"));
                                    messageLines = joinLines(messageLines, introLine2);
                                    messageLines = joinLines(messageLines, startBarsExtra);
                                }
                                setLoading(false);
                            }
                            idle();
                            break;

                    } // end case

                } // end if
            } // endwhile
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releaseData() {
        // Drops the effect graphics; each drawing method reloads its resource on next use because
        // it tests for null first.
        fireData = null;
        smogColors = null;
        smogData = null;
        lightColors = null;
        lightData = null;
        fireColors = null;
        arrowData = null;
        arrowColors = null;
    }
    
    /**
     * Snapshot of the taxi taken by onStopReached before the next level loads, used by refresh to
     * place the taxi there. homeStop and startDirection are chosen per game in update.
     */
    short savedY, savedX, savedAction, savedTargetAngle;
    short homeStop, startDirection;

    /**
     * Loads the stop beyond the edge the taxi left. The taxi state is saved and the effect
     * graphics released before loadLevel, and controls and timers are reset. Then the current game
     * state's target marker is placed in the new tiles.
     */
    public final void onStopReached() {
        setLoading(true);
        Sprite sprite;
        short currentLevel = resources.levelIndex;
        // run calls this only after checking that this link is non-negative.
        ChicagoGame.currentStop = ChicagoGame.stopLinks[currentLevel][Taxi.lastEdge];                
        sprite = (Taxi) resources.currentLevel.getActor(0);
        savedAction = sprite.getCurrentAction();
        savedTargetAngle = Taxi.targetAngle;
        savedX = sprite.getX();
        savedY = sprite.getY();
        
        releaseData();
                             
        // Clears held input and the reward and arrow timers so nothing carries over into the new
        // level.
        Taxi.accel = 0;
        Taxi.turnRate = 0;
        ChicagoGame.rewardTicks = 0;
        arrowTimer = 0;        
        resources.loadLevel(ChicagoGame.currentStop); 

        // The game state becomes 2 before phase 4 is set, so the message then built comes from the
        // case-2 branch of buildMessages.
        if (ChicagoGame.gameState == 25) {
            ChicagoGame.gameState = 2;
            resources.currentLevel.formatVersion = 4;
        }
        
        // первое задание
        if (ChicagoGame.currentStop == ChicagoGame.stageTime && !ChicagoGame.bonusMode &&
            !Taxi.karelMode) {
            // Tiles are indexed by row then column, matching drawArrow, which takes x from element
            // 1 and y from element 0. The last actor is the agent; its action and heading come
            // from per-stop tables, and an arrowTimer of 1000 shows the arrow for 10 ticks.
            resources.currentLevel.tiles[ChicagoGame.stopCoordsA[ChicagoGame.currentStop][0]]
                    [ChicagoGame.stopCoordsA[ChicagoGame.currentStop][1]] = '^';

            PursuitAgent player = (PursuitAgent) resources.currentLevel.getActor(resources.currentLevel.actorCount() - 1);
            player.setCurrentAction(ChicagoGame.stopDelays[ChicagoGame.currentStop]);                        
            player.heading = ChicagoGame.stopAngles[ChicagoGame.currentStop];
            arrowTimer = 1000;
        }

        // вторая задания
        if (ChicagoGame.currentStop == ChicagoGame.stageIndex && ChicagoGame.bonusMode) {            
            resources.currentLevel.tiles[ChicagoGame.stopCoordsB[ChicagoGame.currentStop][0]]
                    [ChicagoGame.stopCoordsB[ChicagoGame.currentStop][1]] = 'c';            
            // The tile marker is placed in any game state, but the arrow appears only in state 2.
            if (ChicagoGame.gameState == 2) {
                arrowTimer = 1000;
            }
        }

        // третье задание
        if (ChicagoGame.gameState == 3 && !ChicagoGame.stopCleared[ChicagoGame.currentStop]) {
            short[][] points = (short[][]) ChicagoGame.routeTablesB.get(new Integer(ChicagoGame.currentStop));
            // extraBonus picks one of the first three route-table-B points of this stop; drawArrow
            // uses the same index in state 3 to point at it.
            ChicagoGame.extraBonus = (short) Math.abs(random.nextInt() % 3);
            resources.currentLevel.tiles[points[ChicagoGame.extraBonus][0]][points[ChicagoGame.extraBonus][1]] = 'a';
            arrowTimer = 1000;
        }

        // четвертое задание
        if (ChicagoGame.gameState == 4 && ChicagoGame.targetStop == ChicagoGame.currentStop) {
            short[][] points = (short[][]) ChicagoGame.routeTablesC.get(new Integer(ChicagoGame.currentStop));            
            // randomSide picks the route-table-C point, the same one drawArrow targets in state 4.
            resources.currentLevel.tiles[points[ChicagoGame.randomSide][0]][points[ChicagoGame.randomSide][1]] = 'b';
            arrowTimer = 1000;
        }

        // дистракция на конечном этапе миссии
        if (ChicagoGame.gameState == 5 && ChicagoGame.currentStop == 3) {                         
            // Resets the agent for the final encounter: full health, not active, direction 2 and
            // visible.
            PursuitAgent player = (PursuitAgent) resources.currentLevel.getActor(resources.currentLevel.actorCount() - 1);
            player.setCurrentAction(ChicagoGame.stopDelays[ChicagoGame.currentStop]);
            player.heading = ChicagoGame.stopAngles[ChicagoGame.currentStop];            
            PursuitAgent.healthPercent = 100;
            player.active = false;
            player.direction = 2;
            player.setVisible(true);
        }
        
        // Loading ends before the garbage collection request, so drawing resumes with the new
        // level.
        setLoading(false);
        System.gc();
    }

    protected final void showNotify() {
        // Each time the screen is shown a new loop thread starts; any older loop exits because the
        // field no longer refers to it.
        thread = new Thread(this);
        thread.start();
    }

    protected final void hideNotify() {
        // Clearing the field stops run at its next check; the yield gives that thread a chance to
        // run.
        thread = null;
        Thread.yield();
    }

    public final void drawTime(Graphics g, long value) {
        // Converts milliseconds to m:ss, padding seconds up to 9 with a zero: 75300 gives 1:15 and
        // 65000 gives 1:05. The text is drawn in black one pixel down and right, then in white as
        // a shadowed label.
        value /= 1000;
        short seconds = (short) (value % 60);
        short minutes = (short) (value / 60);
        String zero = "0";
        if (seconds > 9) {
            zero = "";
        }
        g.setColor(0);
        g.drawString("" + minutes + ":" + zero + seconds, getWidth() - 3, 5, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0x00ffffff);
        g.drawString("" + minutes + ":" + zero + seconds, getWidth() - 4, 4, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Overlays are drawn after the superclass paint in a fixed order, with the message box last so
     * it covers the rest; an exception is logged and ends only that frame's overlays.
     */
    public final void paint(Graphics g) {
        try {
            super.paint(g);

            // The clock is hidden once the taxi has finished, in phase 0, while a full page is
            // shown, and in states 4 and 45.
            if (!Taxi.finished && (resources.currentLevel.formatVersion != 0) && !messageFull &&
                ChicagoGame.gameState != 4 && ChicagoGame.gameState != 45) {
                drawTime(g, Taxi.score);
            }

            // Shown only while loading with no message yet, such as while run builds message text.
            if (isLoading() && messageLines == null) {
                g.setColor(0x00000000);
                g.drawString("Loading...", getWidth() / 2 + 1, getHeight() / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x00ffffff);
                g.drawString("Loading...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            }
            
            if (ChicagoGame.rewardTicks > 0) {                
                drawRewardLight(g, ChicagoGame.rewardTicks);
            }

            if ((resources.currentLevel.formatVersion != 0) && !messageFull) {
                drawHint(g);
            }

            if (Taxi.timeRemaining > 0 && !messageFull) {
                drawMoney(g);
            }

            if (messageLines != null) {
                drawMessageBox(g);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end of paint    
    
    public final void drawMoney(Graphics g) {
        // bonusTimer counts down by 100 on each paint, not each tick, so its length depends on how
        // often the screen repaints. While it runs, the amount blinks yellow on the 12-paint
        // cycle; afterwards it is steady white.
        if (Taxi.bonusTimer > 0) {
            Taxi.bonusTimer -= 100;                        
            if (moneyTicks < 5) {
                g.setColor(0x00000000);
                g.drawString("$ " + Taxi.timeRemaining, 5, getHeight() - 4, Graphics.LEFT | Graphics.BOTTOM);
                g.setColor(0x00ffff00);
                g.drawString("$ " + Taxi.timeRemaining, 4, getHeight() - 5, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (moneyTicks > 10) {
                moneyTicks = -1;
            }
            moneyTicks++;
        } else {
            moneyTicks = 0;                    
            g.setColor(0x00000000);
            g.drawString("$ "+Taxi.timeRemaining, 5, getHeight() - 4, Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(0x00ffffff);
            g.drawString("$ "+Taxi.timeRemaining, 4, getHeight() - 5, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * The visible window of messageLines. drawMessageBox sets lastRow and sets messageFull when
     * lines remain past the window; only keys and update clear messageFull again.
     */
    short firstRow = 0, lastRow = 0;
    boolean messageFull = false;

    /**
     * Draws the rows from firstRow that fit on the screen in a translucent box. It records the
     * last row drawn and whether more follow, which the UP and DOWN keys use to page.
     */
    public final synchronized void drawMessageBox(Graphics g) {
        int width = 0, str_height;
        short startRow = firstRow, finishRow = (short) (startRow - 1);
        int maxRow;

        try {
            str_height = font.getHeight();
            // The page holds the rows that fit on the screen minus 2. For example 208 px with a 13
            // px font gives 14, so 20 lines show rows 0 to 13 and set messageFull.
            maxRow = (getHeight() / str_height) - 2;

            for (int row = startRow; row < messageLines.length; row++) {
                if (row < maxRow + startRow) {
                    width = Math.max((short) width, (short) font.stringWidth(messageLines[row]));
                    finishRow = (short) row;
                } else {
                    messageFull = true;
                    break;
                }
            }

            lastRow = finishRow;            
            short boxWidth, boxHeight;
            short boxX, boxY;

            // Height is the line count times the font height plus 1 px per line; 3 lines of a 13
            // px font give 42.
            boxHeight = (short) ((font.getHeight() * (lastRow + 1 - startRow)) + (lastRow + 1 - startRow));
            boxWidth = (short) width;
            // These start from the screen centre plus half the box plus 1 and subtract the full
            // size further down, which centres a box that fits on one page.
            boxX = (short) ((getWidth() / 2) + (boxWidth / 2) + 1);
            boxY = (short) ((getHeight() / 2) + (boxHeight / 2) + 1);

            // In phase 0 or when the text overflows, a fixed page-sized box is used instead. Its
            // left edge and width come from the superclass fields ox and dx, and it sits 8 px
            // above a box centred on the screen.
            if (resources.currentLevel.formatVersion == 0 || messageFull) {
                boxX = (short) (ox + 4 - 2);  
                boxY = (short) ((getHeight() / 2) - (maxRow * str_height / 2) - 8);
                boxWidth = (short) (dx - 8 + 4);
                boxHeight = (short) ((str_height * maxRow) + maxRow);
            } else {
                boxX = (short) (boxX - boxWidth);
                boxY = (short) (boxY - boxHeight);
            }

            // draw box                            
            g.setColor(0);
            g.drawLine(boxX, boxY, boxX + boxWidth, boxY);
            g.drawLine(boxX, boxY + boxHeight, boxX + boxWidth, boxY + boxHeight);
            g.drawLine(boxX, boxY, boxX, boxY + boxHeight);
            g.drawLine(boxX + boxWidth, boxY, boxX + boxWidth, boxY + boxHeight);

            // Taken from each paint's Graphics: the host hands paint a new one every time.
            directGraphics = DirectUtils.getDirectGraphics(g);

            // Fills with black at ARGB alpha 0x50, so the scene stays visible under the text.
            directGraphics.setARGBColor(0x50000000);
            mutableG = (Graphics) directGraphics;            
            mutableG.fillRect(boxX, boxY, boxWidth, boxHeight);

            // draw text                        
            int yy = 0, dy = font.getHeight();

            // Clipping to the box keeps long lines inside it; the clip is reset to the full screen
            // after the text is drawn.
            boxHeight -= 1;
            g.setClip(boxX, boxY, boxWidth, boxHeight + 1);

            g.setColor(0x00ffffff);                        
            for (int row = startRow; row <= finishRow; row++) {                
                g.drawString(messageLines[row], boxX + 1, boxY + yy + 1, Graphics.TOP | Graphics.LEFT);
                // Each row advances by the font height plus 1, the same step used for the box
                // height.
                yy += dy + 1;
            }
            
            g.setClip(0, 0, getWidth(), getHeight());            

        } catch (Exception e) {
            // On failure it prints the window indices that were in use.
            System.out.println("startRow=" + firstRow + " finishRow=" + lastRow);
            e.printStackTrace();
        }
    }

    /**
     * Starts a new game: it picks a random home stop and starting side, resets the Taxi and
     * ChicagoGame state and scrolling, then loads the home level in phase 4 so the opening message
     * shows first.
     */
    public final void update() {
        super.update();
        Taxi.karelMode = SettingsForm.isKarelMode(); 

        // homeStop is in 0 to baseIndex - 1 and startDirection in 0 to 3; a lastEdge of -1 below
        // tells refresh to use them.
        homeStop = (short)(Math.abs(random.nextInt()) % ResourceManager.baseIndex);
        startDirection = (short)(Math.abs(random.nextInt()) % 4);

        Taxi.score = 0;
        Taxi.penaltyTimer = 0;
        Taxi.speed = 0;
        Taxi.lastEdge = -1;
        Taxi.turnRate = 0;        
        Taxi.dead = false;
        Taxi.health = 100;
        Taxi.finished = false;
        ChicagoGame.rewardTicks = 0;
        ChicagoGame.barriersActive = false;
        ChicagoGame.bonusMode = false;
        ChicagoGame.gameState = 1;
        Taxi.setMaxSpeed((short) 6);
        firstRow = 0;
        lastRow = 0;
        levelEnding = false;
        messageFull = false;

        Taxi.timeRemaining = 0;
        messageLines = null;

        // Redraws until stageTime differs from both homeStop and stageIndex; stageIndex may still
        // equal homeStop. The loop needs a baseIndex of at least 2 to end.
        do {
            ChicagoGame.stageTime = (short)Math.abs(random.nextInt() % ResourceManager.baseIndex);
            ChicagoGame.stageIndex = (short)Math.abs(random.nextInt() % ResourceManager.baseIndex);
        } while (ChicagoGame.stageTime == homeStop || ChicagoGame.stageTime == ChicagoGame.stageIndex);

        ChicagoGame.currentStop = homeStop;
        resources.loadLevel(homeStop);
        resources.currentLevel.formatVersion = 4;

        // Clears the cleared and failed flags of the first six stops.
        for (int i = 0; i < 6; i++) {
            ChicagoGame.stopCleared[i] = false;
            ChicagoGame.stopFailed[i] = false;
        }        
        System.gc();
    }

    /**
     * Effect graphics read from .sc resources: a short array of shape data followed by one byte
     * array per frame. null means not yet loaded or released by releaseData.
     */
    private byte[][] smogColors;
    private short[] smogData;
    private byte[][] fireColors;
    private short[] fireData;
    private short[] lightData;
    private byte[][] lightColors;
    private short[] arrowData;
    private byte[][] arrowColors;

    /**
     * Countdown in milliseconds, lowered by tick; paintHud draws the guide arrow while it is
     * positive.
     */
    short arrowTimer;        
    
    public final void paintHud(Graphics g) {
       // Actor 0 is the taxi and the last actor is the agent, the same convention used throughout
       // this class.
       Taxi player = (Taxi) resources.currentLevel.getActor(0);
       
       if (fireHeld) {
           drawAim(g, player);
       }

       if (Taxi.penaltyTimer > 0) {
           drawBar(g, player, Taxi.health);
       }
       
       if (PursuitAgent.hitTimer > 0) {
           drawBar(g, resources.currentLevel.getActor(resources.currentLevel.actorCount() - 1), PursuitAgent.healthPercent);
       }
       
       // Smog shows while health is below 30 and the taxi is alive; once it is dead, fire replaces
       // it.
       if (Taxi.health < 30 && !Taxi.dead) {
           drawSmog(g, player);
       }
       
       if (Taxi.dead) {
           drawFire(g, player);
       }
       
       if (Taxi.pauseTimer > 0) {
           drawPulse(g, player);
       }

       if (arrowTimer > 0) {
           drawArrow(g, player);
       }

       if (PursuitAgent.targetTimer > 0) {
           drawTarget(g);
       }
    }
 
    
    /**
     * Draws the agent's blinking mark whenever the agent is visible, except in game state 5.
     */
    public final void paintBackdrop(Graphics g) {             
        PursuitAgent agent = (PursuitAgent)resources.currentLevel.getActor(resources.currentLevel.actorCount()-1);
        
        if (agent.isVisible() && ChicagoGame.gameState != 5) {
            drawMark(g, agent);
        }
    }

    /**
     * Draws an 8 px bar just below the actor's frame: a white border, a black inside, and red
     * filled in proportion to value out of 100. A 24 px frame at 50 fills 22 * 50 / 100 = 11 px.
     */
    public final void drawBar(Graphics g, Sprite actor, short value) {
        short scrX = actor.getX();
        int scrY = actor.getY();
        short width = actor.frameData[1];
        int height = 8;
        g.setColor(0xffffff);
        g.fillRect(scrX, scrY + actor.frameData[2], width, height );
        g.setColor(0x000000);
        g.fillRect(scrX + 1, scrY + 1 + actor.frameData[2], width - 2, height - 2);
        g.setColor(0xff0000);
        g.fillRect(scrX + 1, scrY + 1 + actor.frameData[2], (width - 2)*value/100, height - 2);            
    }

    public final void drawSmog(Graphics g, Taxi taxi) {
           try {
               if (smogData == null) {
                   DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/smog.sc"));

                   smogData = SpriteSheet.readShorts(dis);
                   smogColors = SpriteSheet.readBytes(dis);
                   dis.close();
               }
           } catch (Exception e) {
               e.printStackTrace();
           }

           // The puff position is fixed only at index 0, 6 px into the taxi, and kept for the rest
           // of the cycle.
           if (smogIndex == 0) {
               smogX = (short) (taxi.getX() + 6);
               smogY = (short) (taxi.getY() + 6);
           }

           // smogColors is used only for indices 0 to 2, the frames below 3.
           if (smogFrames[smogIndex] < 3) {

               directGraphics = DirectUtils.getDirectGraphics(g);
               SpriteSheet.draw(directGraphics, smogX, smogY, 8, 8, smogData, smogColors[smogIndex], 0);
           }

           smogIndex++;
           // Lower health shortens the cycle and caps speed. At 18 or more it wraps at 7 (3 puffs,
           // 4 blanks). From 10 to 17 it wraps at 5 and the top speed becomes 4. From 1 to 9 it
           // wraps at 3 with no pause and the top speed becomes 2.
           if (Taxi.health >= 18 ) {
        	   smogIndex %= smogFrames.length;
           } else if (Taxi.health < 18 && Taxi.health >= 10) {
        	   smogIndex %= (smogFrames.length - 2);
        	   Taxi.setMaxSpeed((short) 4);
           } else if (Taxi.health < 10 && Taxi.health > 0) {
        	   smogIndex %= (smogFrames.length - 4);
        	   Taxi.setMaxSpeed((short) 2);
           } else if (Taxi.health <= 0) {
        	   smogIndex %= (smogFrames.length - 4);
           }
           
       }

        public final void drawFire(Graphics g, Taxi taxi) {
     	   try {
 	             if (fireData == null) {
 	                    DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/fire.sc"));

 	                    fireData = SpriteSheet.readShorts(dis);
 	                    fireColors = SpriteSheet.readBytes(dis);
 	                    dis.close();
 	             }
 	          } catch (Exception e) {
 	             e.printStackTrace();
 	          }

          // Jitters the 16x16 fire by 0 to 4 px on each axis and cycles its three colour sets on
          // successive paints.
          int monsterX = taxi.getX() + Math.abs(random.nextInt() % 5);
          int monsterY = taxi.getY() + Math.abs(random.nextInt() % 5);

          directGraphics = DirectUtils.getDirectGraphics(g);
          SpriteSheet.draw(directGraphics, monsterX, monsterY, 16, 16, fireData, fireColors[fireIndex], 0);
          fireIndex++;
          fireIndex %= 3;
        }

        public final void drawPulse(Graphics g, Taxi taxi) {
        	// The pulse is a fifth of the taxi frame, placed from layer 1's screen position plus 2
        	// px.
        	int hX = taxi.frameData[1]/5;
        	int hY = taxi.frameData[2]/5;
        	int sX = layers[1].getScreenX() + hX + 2;
        	int sY = layers[1].getScreenY() + hY + 2;
        	// The radius is the elapsed tenth-seconds modulo 10. pauseTimer 2000 gives 0 (a filled
        	// dot), 1500 gives 5 (rings of 5 and 1), and 1000 gives 0 again; the colour turns grey
        	// from 1000 down.
        	int radius = ((2000 - Taxi.pauseTimer) / 100)%10;
        	        	        	
        	if (Taxi.pauseTimer <= 1000) {
        		g.setColor(0xB4B4B4);
        	} else {
        		g.setColor(0xffffff);
        	}
        	if (radius == 0) {
        		g.fillArc(sX - radius, sY - radius, hX + radius*2, hY + radius*2, 0, 360);
        	} else if (radius > 4) {
        		g.drawArc(sX - radius, sY - radius, hX + radius*2, hY + radius*2, 0, 360);
        		g.drawArc(sX - (radius - 4), sY - (radius - 4), hX + (radius - 4)*2, hY + (radius - 4)*2, 0, 360);        		
        	} else {
        		g.drawArc(sX - radius, sY - radius, hX + radius*2, hY + radius*2, 0, 360);
        	}
                        
            // The step runs only on a paint that sees pauseTimer at exactly 100, so the timer must
            // start as a multiple of 100. It takes an offset 20 px along the saved heading, turned
            // by 180 when moving forward (Trig values are scaled by 1000), calls move with it,
            // stops the taxi and makes it visible.
            if(Taxi.pauseTimer == 100) {
            	int beta, x, y;
            	
            	if ( Taxi.speed > 0 ){
            		beta = Taxi.targetAngle - 180;
            	} else {
            		beta = Taxi.targetAngle;
            	}
            	
            	x = Trig.sin(beta) * 20 / 1000;
            	y = Trig.cos(beta) * 20 / 1000;
            	
                Taxi.speed = 0;
                taxi.move((short)x, (short)y);
                
                taxi.setVisible(true);
            }
       }
       
       public final void drawArrow(Graphics g, Taxi taxi) {
             // Loaded on first use; a failed load is only logged.
             if (arrowData == null) {
                 try {
                      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/arrows.sc"));
                      
                      arrowData = SpriteSheet.readShorts(dis);
                      arrowColors = SpriteSheet.readBytes(dis);
                      dis.close();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }                   
             }

             int START_DELAY = 20;            
             int frameIndex = 0, iAngle = 0;
             
             short currentLevel = resources.levelIndex;                
             short taxiX = taxi.getX();
             short taxiY = taxi.getY();
             
             int dX=0, dY=0, dH=0, dT=0;
             int x = 0, y = 0;
             
             directGraphics = DirectUtils.getDirectGraphics(g);
             
             // The target's pixel position comes from the table for the current game state (column
             // times tile width, row times tile height); if no branch matches it stays at 0,0.
             if (ChicagoGame.gameState == 4) {
            	 short[][] points = (short[][])ChicagoGame.routeTablesC.get(new Integer(currentLevel));
            	 dX = points[ChicagoGame.randomSide][1]*ResourceManager.tileWidth;
            	 dY = points[ChicagoGame.randomSide][0]*ResourceManager.tileHeight;
             } else if (ChicagoGame.gameState == 3) {
            	 short[][] points = (short[][])ChicagoGame.routeTablesB.get(new Integer(currentLevel));
            	 dX = points[ChicagoGame.extraBonus][1]*ResourceManager.tileWidth;
            	 dY = points[ChicagoGame.extraBonus][0]*ResourceManager.tileHeight;
             } else if (ChicagoGame.bonusMode && ChicagoGame.gameState == 2) {
            	 dX = ChicagoGame.stopCoordsB[currentLevel][1]*ResourceManager.tileWidth;
            	 dY = ChicagoGame.stopCoordsB[currentLevel][0]*ResourceManager.tileHeight;            	 
             } else if (ChicagoGame.gameState == 1) {
            	 dX = ChicagoGame.stopCoordsA[currentLevel][1]*ResourceManager.tileWidth;
            	 dY = ChicagoGame.stopCoordsA[currentLevel][0]*ResourceManager.tileHeight;            	 
             }
             
             dT = Math.abs(taxiX - dX);
             dH = Math.abs(taxiY - dY);
                 
             // The arrow is drawn 20 px from the taxi on the side facing away from the edge it
             // entered by. Frame 0 points straight when the target is within 32 px across that
             // direction, and frame 1 with a side-dependent angle otherwise. With lastEdge -1 no
             // case matches and the arrow draws at 0,0.
             switch(Taxi.lastEdge) {                
                case 0:                    
                    x = taxiX;
                    y = taxiY - START_DELAY;
                    
                    // For example, with the taxi at x 100, a target at x 120 gives dT 20 and the
                    // straight frame, while a target at x 200 gives the turning frame at angle 0.
                    if (dT <= 32) {
                		frameIndex = 0;
                		iAngle = 0;
                	} else if (dX > taxiX) {
                		frameIndex = 1;
                		iAngle = 0;
                	} else if (dX < taxiX) {
                		frameIndex = 1;
                		iAngle = 90;
                    } else {
                		frameIndex = 0;
                		iAngle = 0;
                	}

                	break;                    
                case 1:
                    x = taxiX + START_DELAY;
                    y = taxiY;
                    	            	
                	if (dH <= 32) {
                		frameIndex = 0;
                		iAngle = 270;
                	} else if (dY > taxiY) {
                		frameIndex = 1;
                		iAngle = 270;
                	} else if (dY < taxiY) {
                		frameIndex = 1;
                		iAngle = 0;
                    } else {
                		frameIndex = 0;
                		iAngle = 270;
                   	}

                	break;                   
                case 2:                    
                    x = taxiX;
                    y = taxiY + START_DELAY;
                                        
                    if (dT <= 32) {
                		frameIndex = 0;
                		iAngle = 180;
                	} else if (dX > taxiX) {
                		frameIndex = 1;
                		iAngle = 270;
                	} else if (dX < taxiX) {
                		frameIndex = 1;
                		iAngle = 180;
                    } else {
                		frameIndex = 0;
                		iAngle = 180;
                	}
                	
                	break;                                                
                	case 3:                    
                    x = taxiX - START_DELAY;
                    y = taxiY;
                                        
                    if (dH <= 32) {
                		frameIndex = 0;
                		iAngle = 90;
                	} else if (dY > taxiY) {
                		frameIndex = 1;
                		iAngle = 180;
                	} else if (dY < taxiY) {
                		frameIndex = 1;
                		iAngle = 90;
                    } else {
                		frameIndex = 0;
                		iAngle = 90;
                	}
                	
                	break;
              }

           SpriteSheet.draw(directGraphics, x, y, 16, 16, arrowData, arrowColors[frameIndex], iAngle, 16, 16, (short) 15); 
    }
    
    /**
     * Draws a 2 px point on the agent sprite relative to layer 4's screen position. The action
     * index covers 24 headings in four groups of six; each group reuses the same turnPatterns row
     * with axes swapped or mirrored against the frame width and height. An action outside 0 to 23
     * draws nothing.
     */
    public final void drawMark(Graphics g, PursuitAgent agent) {
           int x = layers[4].getScreenX();
           int y = layers[4].getScreenY();
           int x0 = 0, y0=0;
           
           int dir = agent.getCurrentAction();
           
           if (dir >= 0 && dir <= 5) {
               x0 = agent.frameData[1] - PursuitAgent.turnPatterns[dir][0];
               y0 = agent.frameData[2] - PursuitAgent.turnPatterns[dir][1];
           } else if (dir >= 6 && dir <= 11) {
        	   dir -= 6;
           	   x0 = agent.frameData[2] - PursuitAgent.turnPatterns[dir][1];
           	   y0 = PursuitAgent.turnPatterns[dir][0];
           } else if (dir >= 12 && dir <= 17) {
        	   dir -= 12;
        	   x0 = PursuitAgent.turnPatterns[dir][0];
        	   y0 = PursuitAgent.turnPatterns[dir][1];
           } else if (dir >= 18 && dir <= 23) {
        	   dir -= 18;
        	   x0 = PursuitAgent.turnPatterns[dir][1];
        	   y0 = agent.frameData[1] - PursuitAgent.turnPatterns[dir][0];
           } else return;

        	   x0-=1;
        	   y0-=1;              
                              	                
               // markTimer falls by 100 on each paint. From 1000 it draws white for 5 paints, then
               // red for 5; the red paint that brings it below 100 resets it to 1000.
               PursuitAgent.markTimer-=100;
               if (PursuitAgent.markTimer < 500) {
            	   g.setColor(0xff0000);
            	   if (PursuitAgent.markTimer < 100) {
                	   PursuitAgent.markTimer = 1000;
            	   }
               } else {
            	   g.setColor(0xffffff);
               }
               g.fillRect(x + x0, y + y0, 2, 2);
         }
    
    /**
     * Draws a point at the taxi's nose, using Taxi.speedTable and the same quadrant mapping as
     * drawMark, then walks a line along taxi.angle from 4 to 50 px in 2 px steps. The line stops
     * at the agent, which takes damage, or at a blocking tile, and a smog puff marks where it
     * ends.
     */
    public final void drawAim(Graphics g, Taxi taxi) {
           int x = layers[1].getScreenX();
           int y = layers[1].getScreenY();
           int x0 = 0, y0=0;
           
           int dir = taxi.getCurrentAction();
           
           if (dir >= 0 && dir <= 5) {
               x0 = taxi.frameData[1] - Taxi.speedTable[dir][0];
               y0 = taxi.frameData[2] - Taxi.speedTable[dir][1];
           } else if (dir >= 6 && dir <= 11) {
        	   dir -= 6;
           	   x0 = taxi.frameData[2] - Taxi.speedTable[dir][1];
           	   y0 = Taxi.speedTable[dir][0];
           } else if (dir >= 12 && dir <= 17) {
        	   dir -= 12;
        	   x0 = Taxi.speedTable[dir][0];
        	   y0 = Taxi.speedTable[dir][1];
           } else if (dir >= 18 && dir <= 23) {
        	   dir -= 18;
        	   x0 = Taxi.speedTable[dir][1];
        	   y0 = taxi.frameData[1] - Taxi.speedTable[dir][0];       	   
           } else return;


               x0-=1;
               y0-=1;
               
               g.setColor(0xffffff);                              
               g.drawRect(x + x0, y + y0, 1, 1);
           
               short aX = 0, aY = 0;
               PursuitAgent agent = (PursuitAgent) resources.currentLevel.getActor(resources.currentLevel.actorCount() - 1);

               // Damage applies on each paint while FIRE is held, so its rate follows the repaint
               // rate.
               for (short i = 4; i <= 50; i+=2) {
                   aX = (short) (i * Trig.sin(taxi.angle) / 1000);
                   aY = (short) (i * Trig.cos(taxi.angle) / 1000);
                   
                   if (x + x0 + aX < 0 || x + x0 + aX < 0) {
                         continue;
                   }

                   if (agent.containsPoint(x + x0 + aX, y + y0 + aY)) {
                	   // A hit shows the agent's health bar for 20 ticks and costs 10 percent, so
                	   // ten hits from 100 destroy it.
                	   PursuitAgent.hitTimer = 2000;                		 
                	   PursuitAgent.healthPercent -= 10;
                	   if (PursuitAgent.healthPercent <= 0) {
                		   agent.active = false;   
                		   PursuitAgent.healthPercent = 0;
                		   // In game state 5, destroying the agent queues the END5 message and
                		   // adds 1,000,000 to the amount shown as money, with a 4000 ms
                		   // highlight. Setting levelEnding and phase 2 makes run end the game
                		   // after the message is dismissed.
                		   if (ChicagoGame.gameState == 5) {
                               setLoading(true);
                               messageLines = loadMessage("END5");
                               setLoading(false);
                               Taxi.timeRemaining += 1000000;
                               Taxi.bonusTimer = 4000;
                               levelEnding = true;
                               resources.currentLevel.formatVersion = 2;
                		   }
                	   }
                       break;
                   }

                   // tileAt takes the column then the row, each found by dividing the pixel
                   // position by the tile size.
                   int val = resources.currentLevel.tileAt((x + x0 + aX) / ResourceManager.tileWidth, (y + y0 + aY) / ResourceManager.tileHeight);
                   // tiles that stop the aim line
                   if (val >= ' ' && val <= '$' || val == '+' || val >= '0') {
                        break;
                   }

               } // end of for cycle            
                          
               // draw smog
               try {
                   if (smogData == null) {
                       DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/smog.sc"));

                       smogData = SpriteSheet.readShorts(dis);
                       smogColors = SpriteSheet.readBytes(dis);
                       dis.close();
                   }
                } catch (Exception e) {
                   e.printStackTrace();
                }
               
               directGraphics = DirectUtils.getDirectGraphics(g);
               // The puff is drawn at the last step sampled, either where the line stopped or at
               // its full 50 px length.
               SpriteSheet.draw(directGraphics, x + x0 + aX - 3, y + y0 + aY - 3, 8, 8, smogData, smogColors[0], 0, 6, 6, (short) 15);
    }

   public final void drawTarget(Graphics g) {
      // A small black 3 px dot marks the target while more than 1000 ms remain; in the last second
      // a 16x16 fire centred on it replaces the dot.
      if (PursuitAgent.targetTimer > 1000) {
    	  g.setColor(0);
    	  g.fillArc(PursuitAgent.targetX, PursuitAgent.targetY, 3, 3, 0, 360);
      } else {   

      // draw FIRE
      	try {
	             if (fireData == null) {
	                    DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/fire.sc"));
	
	                    fireData = SpriteSheet.readShorts(dis);
	                    fireColors = SpriteSheet.readBytes(dis);
	                    dis.close();
	             }
      		} catch (Exception e) {
      			e.printStackTrace();
      		}

        directGraphics = DirectUtils.getDirectGraphics(g);
        SpriteSheet.draw(directGraphics, PursuitAgent.targetX - 8, PursuitAgent.targetY - 8, 16, 16, fireData, fireColors[0], 0);            	
      }
   }

   /**
    * Always shows the current stop's name at the top left with a shadow. When the taxi sits
    * off-centre, it also blinks the name of the neighbouring stop on that side one line lower,
    * unless barriers are active.
    */
   public final void drawHint(Graphics g) {
         Taxi taxi = (Taxi) resources.currentLevel.getActor(0);
         short dx = taxi.getX();
         short dy = taxi.getY();
         
         // The taxi position is made relative to the superclass fields sx and sy, then compared
         // with cx and cy. Horizontal offsets win over vertical ones, and vertical ones need more
         // than 1 px.
         dx -= sx;
         dy -= sy;
          
         int hint = -1;         
         String str = ChicagoGame.stopNames[ChicagoGame.currentStop];
                  
         if (dx < cx) {             
             // Link indices match the edge numbering used in refresh: 3 left, 1 right, 2 bottom, 0
             // top; a negative link shows no hint.
             hint = ChicagoGame.stopLinks[ChicagoGame.currentStop][3];
         } else
        	 if (dx > cx) {
                 hint = ChicagoGame.stopLinks[ChicagoGame.currentStop][1];
             } else
            	 if (dy > cy + 1) {
                     hint = ChicagoGame.stopLinks[ChicagoGame.currentStop][2];
                 } else
                	 if (dy < cy - 1) {
                         hint = ChicagoGame.stopLinks[ChicagoGame.currentStop][0];                         
                 }
                              	
         if (hint >= 0 && !ChicagoGame.barriersActive) {
        	 if (hintTicks < 5) {
        		 g.setColor(0x00000000);
                 g.drawString(ChicagoGame.stopNames[hint], 5, 16, Graphics.TOP | Graphics.LEFT);
                 g.setColor(0x00ffff00);
                 g.drawString(ChicagoGame.stopNames[hint], 4, 15, Graphics.TOP | Graphics.LEFT);
             }
             if (hintTicks > 10) {
            	 hintTicks = -1;
             }
             hintTicks++;
         } else {
        	 hintTicks = 0;
         }

         g.setColor(0x00000000);
         g.drawString(str, 5, 5, Graphics.TOP | Graphics.LEFT);
         
         g.setColor(0x00ffffff);
         g.drawString(str, 4, 4, Graphics.TOP | Graphics.LEFT);         
   }
   
   /**
    * Draws a 12x15 light near the top right of the screen using the first colour set; nPower is
    * passed through to SpriteSheet.draw as its last argument.
    */
   public final void drawRewardLight(Graphics g, int nPower) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		                        
		if (lightData == null) {
		    try {
			        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/light.sc"));
			
		            lightData = SpriteSheet.readShorts(dis);
		            lightColors = SpriteSheet.readBytes(dis);		
		            dis.close();
		    } catch (Exception e) {
		            e.printStackTrace();
		    }
		}
    
        SpriteSheet.draw(dg, getWidth()- 26, 10, 12, 15, lightData, lightColors[0], 0, (short)nPower);
	}
   
   public final synchronized boolean isLoading() {
       return loading;
   }

   public final synchronized void setLoading(boolean loading) {
       this.loading = loading;
   }
          
    /**
     * The unchecked cast lets a checked Throwable leave a method that declares none. It never
     * returns normally; the RuntimeException return type only lets callers write "throw
     * rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; } 
}
