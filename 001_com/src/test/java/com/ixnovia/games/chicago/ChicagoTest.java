package com.ixnovia.games.chicago;

import static com.ixnovia.games.common.Emulator.*;
import static org.junit.Assert.*;

import core.SplashCanvas;

import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.HighScores;
import com.ixnovia.games.common.ListMenu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import game.Level;
import game.ResourceManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of Chicago, run in order on one emulator and its record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChicagoTest {

    /** Starts Chicago and skips its splash images with keys until the menu shows. */
    static GameOKMIDlet startToMenu() {
        GameOKMIDlet midlet = (GameOKMIDlet) start("001_com/Chicago.jad", "com.ixnovia.games.chicago.Chicago");
        for (int i = 0; i < 100 && !(current() instanceof ListMenu); i++) {
            if (current() instanceof SplashCanvas) {
                ((SplashCanvas) current()).keyPressed(-5);
            }
            sleep(100);
        }
        return midlet;
    }

    @Test
    public void a_startLoadsTheLayersUnderTheProgressBarThenShowsTheMenu() {
        startToMenu();
        ListMenu menu = (ListMenu) waitFor(ListMenu.class);
        assertEquals("Chicago", menu.getTitle());
        assertArrayEquals(new String[] {"New game", "Options", "High scores", "Instructions", "About", "Exit"}, entries());
        choose("Exit");
    }

    @Test
    public void b_theModeChoiceHoldsOverExitAndRestart() {
        GameOKMIDlet midlet = startToMenu();
        choose("Options");
        Form options = (Form) waitFor(Form.class);
        ChoiceGroup mode = (ChoiceGroup) options.get(0);
        assertEquals("Karel", mode.getString(1));
        mode.setSelectedIndex(1, true);
        display().commandAction(midlet.cmdClose, options);
        assertTrue(SettingsForm.isKarelMode());
        choose("Exit");
        midlet = startToMenu();
        assertTrue(SettingsForm.isKarelMode());
        choose("Options");
        options = (Form) waitFor(Form.class);
        ((ChoiceGroup) options.get(0)).setSelectedIndex(0, true);
        display().commandAction(midlet.cmdClose, options);
        choose("Exit");
    }

    @Test
    public void c_newGameOpensTheTaxiScreenOnTheHomeStop() {
        startToMenu();
        choose("New game");
        BarCanvas canvas = (BarCanvas) waitFor(BarCanvas.class);
        assertNotNull(canvas.resources.currentLevel);
        assertEquals(ChicagoGame.currentStop, canvas.resources.levelIndex);
        // The pack holds one level per stop, each with the taxi first and the pursuer last.
        assertEquals(ChicagoGame.stopNames.length, ResourceManager.baseIndex);
        for (short stop = 0; stop < ResourceManager.baseIndex; stop++) {
            canvas.resources.loadLevel(stop);
            Level level = canvas.resources.currentLevel;
            assertTrue(level.getActor(0) instanceof Taxi);
            assertTrue(level.getActor(level.actorCount() - 1) instanceof PursuitAgent);
        }
        // A model command reaches the screen: a stop loaded after leaving by the right edge puts
        // the taxi on the new stop's left edge.
        Taxi.lastEdge = 1;
        canvas.savedY = 48;
        canvas.resources.loadLevel((short) 1);
        assertEquals(1, canvas.resources.levelIndex);
        assertEquals(0, canvas.resources.currentLevel.getActor(0).getX());
        assertEquals(48, canvas.resources.currentLevel.getActor(0).getY());
        key(-6);
        choose("Continue");
        assertSame(canvas, waitFor(BarCanvas.class));
        key(-6);
        choose("Exit");
    }

    @Test
    public void d_highScoresInstructionsAboutAndCloseReturnToMenu() {
        GameOKMIDlet midlet = startToMenu();
        choose("High scores");
        waitFor(HighScores.class);
        key(-5);
        openAndClose(midlet, "Instructions");
        openAndClose(midlet, "About");
        choose("Exit");
    }

    /** Starts a new game and waits for its intro text. */
    static BarCanvas newGame() {
        startToMenu();
        choose("New game");
        BarCanvas canvas = (BarCanvas) waitFor(BarCanvas.class);
        waitUntil(canvas, 4);
        return canvas;
    }

    /** Waits for the screen mode (formatVersion) and for its text, if the mode shows one. */
    static void waitUntil(BarCanvas canvas, int mode) {
        for (int i = 0; i < 200; i++) {
            Level level = canvas.resources.currentLevel;
            if (level != null && level.formatVersion == mode && (mode == 1 || canvas.messageLines != null)) {
                return;
            }
            sleep(50);
        }
        fail("mode " + mode + " never came, mode is " + canvas.resources.currentLevel.formatVersion);
    }

    static Taxi taxi(BarCanvas canvas) {
        return (Taxi) canvas.resources.currentLevel.getActor(0);
    }

    /** While a text shows, puts the taxi's box on the tile at (col, row), heading at angle. */
    static void place(BarCanvas canvas, int col, int row, int angle) {
        Taxi taxi = taxi(canvas);
        taxi.move((short) (col * 16 - 2 - taxi.getX()), (short) (row * 16 - 2 - taxi.getY()));
        Taxi.targetAngle = (short) angle;
        taxi.angle = (short) angle;
    }

    /** Holds the key down for the time, then lets it go. */
    static void hold(int keyCode, long ms) {
        display().keyPressed(keyCode);
        sleep(ms);
        display().keyReleased(keyCode);
        settle();
    }

    /** Dismisses the text with FIRE and holds UP until the mode leaves driving or the level changes. */
    static void drive(BarCanvas canvas) {
        Level level = canvas.resources.currentLevel;
        key(-5);
        waitUntil(canvas, 1);
        display().keyPressed(-1);
        for (int i = 0; i < 100 && level == canvas.resources.currentLevel && level.formatVersion == 1; i++) {
            sleep(50);
        }
        display().keyReleased(-1);
        settle();
        for (int i = 0; i < 100 && (canvas.resources.currentLevel == null || canvas.isLoading()); i++) {
            sleep(50);
        }
    }

    @Test
    public void e_theIntroGoesWithFireThenTheTaxiDrivesTurnsStopsAtABlockAndAims() {
        BarCanvas canvas = newGame();
        assertTrue(canvas.messageLines[0].startsWith(BarCanvas.readEntry("START1").substring(0, 8)));
        Level level = canvas.resources.currentLevel;
        // a block with two road tiles below it, approached from below
        int row = 10, col = 9;
        assertEquals(43, level.tiles[row][col]);
        assertEquals(41, level.tiles[row + 2][col]);
        place(canvas, col, row + 2, 180);
        key(-5);
        waitUntil(canvas, 1);
        hold(-1, 1500);
        Taxi taxi = taxi(canvas);
        assertEquals((row + 1) * 16 - 2, taxi.getY());
        assertEquals(0, Taxi.speed);
        assertTrue(Taxi.health < 100);
        key(Canvas.KEY_POUND);
        waitUntil(canvas, 4);
        key(-5);
        waitUntil(canvas, 1);
        hold(-3, 300);
        assertNotEquals(180, Taxi.targetAngle);
        // FIRE held while driving traces the aim line, which hits the pursuer ahead of the taxi.
        key(Canvas.KEY_POUND);
        waitUntil(canvas, 4);
        place(canvas, 7, 20, 180);
        PursuitAgent pursuer = (PursuitAgent) level.getActor(level.actorCount() - 1);
        pursuer.move((short) (taxi.getX() - 6 - pursuer.getX()), (short) (taxi.getY() - 36 - pursuer.getY()));
        pursuer.setVisible(true);
        short health = PursuitAgent.healthPercent;
        key(-5);
        waitUntil(canvas, 1);
        hold(-5, 500);
        assertTrue(PursuitAgent.healthPercent < health);
        key(-6);
        choose("Exit");
    }

    /** The first map edge of the current stop that stopLinks joins to another stop. */
    static int linkedEdge(BarCanvas canvas) {
        int edge = 0;
        while (ChicagoGame.stopLinks[canvas.resources.levelIndex][edge] < 0) {
            edge++;
        }
        return edge;
    }

    /** Puts the taxi near the edge, heading out, and drives it off the map. */
    static void crossEdge(BarCanvas canvas, int edge) {
        int[][] starts = {{7, 1, 180}, {38, 7, 90}, {7, 38, 0}, {1, 7, 270}};
        place(canvas, starts[edge][0], starts[edge][1], starts[edge][2]);
        drive(canvas);
    }

    /** Shows the task again with '#', then drives the taxi up onto the tile at {row, col}. */
    static void driveOnto(BarCanvas canvas, short[] tile) {
        key(Canvas.KEY_POUND);
        waitUntil(canvas, 4);
        place(canvas, tile[1], tile[0] + 1, 180);
        drive(canvas);
    }

    @Test
    public void e2_aPursuerHeadingLeftMarksItsRearWhenTheTaxiIsBehindIt() {
        BarCanvas canvas = newGame();
        Level level = canvas.resources.currentLevel;
        PursuitAgent pursuer = (PursuitAgent) level.getActor(level.actorCount() - 1);
        place(canvas, 10, 30, 180);
        Taxi taxi = taxi(canvas);
        // Heading left (3), the taxi's right edge is past the pursuer's left one; x is far below y.
        pursuer.move((short) (taxi.getX() + 10 - pursuer.getX()), (short) (taxi.getY() - pursuer.getY()));
        pursuer.direction = 3;
        PursuitAgent.targetTimer = 0;
        pursuer.collidesWith(taxi);
        assertTrue(PursuitAgent.targetTimer > 1000);
        assertEquals(pursuer.getX() + pursuer.frameData[1], PursuitAgent.targetX);
        key(-6);
        choose("Exit");
    }

    @Test
    public void f_drivingOffALinkedEdgeLoadsTheNextStopWithTheTaxiOnTheOppositeEdge() {
        BarCanvas canvas = newGame();
        short from = canvas.resources.levelIndex;
        int edge = linkedEdge(canvas);
        crossEdge(canvas, edge);
        assertEquals(ChicagoGame.stopLinks[from][edge], canvas.resources.levelIndex);
        // Leaving by the top puts the taxi on the bottom edge (640 - 20 = 620), and so on.
        Taxi taxi = taxi(canvas);
        int[] entered = {taxi.getY(), taxi.getX(), taxi.getY(), taxi.getX()};
        assertEquals(new int[] {620, 0, 0, 620}[edge], entered[edge]);
        key(-6);
        choose("Exit");
    }

    @Test
    public void g_theTaskPlacesGiveTheResultTheStorekeeperAndTheBarTexts() {
        // The first task waits on the stop across the edge: reaching it pays the time left.
        BarCanvas canvas = newGame();
        int edge = linkedEdge(canvas);
        ChicagoGame.stageTime = ChicagoGame.stopLinks[canvas.resources.levelIndex][edge];
        crossEdge(canvas, edge);
        short[] first = ChicagoGame.stopCoordsA[ChicagoGame.currentStop];
        assertEquals('^', canvas.resources.currentLevel.tiles[first[0]][first[1]]);
        driveOnto(canvas, first);
        waitUntil(canvas, 4);
        assertEquals(25, ChicagoGame.gameState);
        assertEquals(500000 - Taxi.score, Taxi.timeRemaining);
        String[] lines = canvas.messageLines;
        assertTrue(lines[lines.length - 1].endsWith("$ " + Taxi.timeRemaining));
        key(-6);
        choose("Exit");

        // In state 3 a stop not yet cleared has a storekeeper: his text and a doubling bonus.
        canvas = newGame();
        ChicagoGame.gameState = 3;
        Taxi.score = 300100;
        crossEdge(canvas, linkedEdge(canvas));
        short[][] places = (short[][]) ChicagoGame.routeTablesB.get(new Integer(ChicagoGame.currentStop));
        int money = Taxi.timeRemaining;
        driveOnto(canvas, places[ChicagoGame.extraBonus]);
        waitUntil(canvas, 5);
        assertTrue(ChicagoGame.stopCleared[ChicagoGame.currentStop]);
        assertEquals(money + 10000, Taxi.timeRemaining);
        assertEquals(Texts.get("skladnik"), canvas.messageLines[0]);
        key(-6);
        choose("Exit");

        // In state 4 the bar of the target stop gives the barman's talk and names the next bar.
        canvas = newGame();
        ChicagoGame.gameState = 4;
        edge = linkedEdge(canvas);
        ChicagoGame.targetStop = ChicagoGame.stopLinks[canvas.resources.levelIndex][edge];
        ChicagoGame.randomSide = 1;
        crossEdge(canvas, edge);
        Level level = canvas.resources.currentLevel;
        level.getActor(level.actorCount() - 1).setVisible(false);
        places = (short[][]) ChicagoGame.routeTablesC.get(new Integer(ChicagoGame.currentStop));
        assertEquals('b', level.tiles[places[1][0]][places[1][1]]);
        driveOnto(canvas, places[1]);
        waitUntil(canvas, 5);
        assertTrue(ChicagoGame.stopFailed[ChicagoGame.currentStop]);
        assertEquals(Texts.get("barman"), canvas.messageLines[0]);
        assertTrue(java.util.Arrays.asList(canvas.messageLines).contains(Texts.get("bar")));
        key(-6);
        choose("Exit");
    }

    @Test
    public void h_whenTheClockRunsOutFireClearsTheTextAndTheHighScoresShow() {
        BarCanvas canvas = newGame();
        key(-5);
        waitUntil(canvas, 1);
        Taxi.timeRemaining = 777;
        Taxi.score = 300;
        ChicagoGame.gameState = 3;
        waitUntil(canvas, 2);
        assertArrayEquals(canvas.loadMessage("OVER"), canvas.messageLines);
        key(-5);
        HighScores scores = (HighScores) waitFor(HighScores.class);
        assertTrue(scores.selected >= 0);
        key(-5);
        choose("Exit");
    }

    @Test
    public void i_aGameInProgressIsKeptOverExitAndRestart() {
        BarCanvas canvas = newGame();
        key(-5);
        waitUntil(canvas, 1);
        short stop = canvas.resources.levelIndex;
        int x = taxi(canvas).getX();
        key(-6);
        choose("Exit");
        startToMenu();
        choose("Continue");
        canvas = (BarCanvas) waitFor(BarCanvas.class);
        assertEquals(stop, canvas.resources.levelIndex);
        assertEquals(x, taxi(canvas).getX());
        key(-6);
        choose("Exit");
    }
}
