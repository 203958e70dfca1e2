/*
 * Drives Digi Run through the emulator, and in e_ and f_ drives its DRGame model directly. The
 * tests run in name order on one emulator and one in-memory record store. c_ leaves a run at Exit
 * and keeps its codes and clock in static fields, and d_ restarts the MIDlet to check that
 * Continue brings them back. The game tests press the number key for the newest used code to move
 * the run on.
 */
package com.ixnovia.games.digirun;

import static com.ixnovia.games.common.Emulator.*;
import static org.junit.Assert.*;

import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.HighScores;
import com.ixnovia.games.common.ListMenu;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of Digi Run, run in order on one emulator and its record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DigiRunTest {

    static GameOKMIDlet startGame() {
        return (GameOKMIDlet) start("002_games/DigiRun.jad", "com.ixnovia.games.digirun.DigiRun");
    }

    /** The number key whose keypad letters hold the code (0..25 for A..Z). */
    static int keyFor(int code) {
        // Index 0..25 picks the digit under that letter on a phone keypad. For example, code 4 (E)
        // gives '3' minus '0', so 3, and code 25 (Z) gives 9.
        return "22233344455566677778889999".charAt(code) - '0';
    }

    static int newestCode() {
        // The tests press the key for this last code to advance the run, and each right key adds
        // one code to the list.
        int[] codes = DRGame.getGame().getUsedCodes();
        return codes[codes.length - 1];
    }

    @Test
    public void a_startShowsSplashThenMenu() {
        startGame();
        ListMenu menu = menu();
        assertEquals("Digi Run", menu.getTitle());
        assertArrayEquals(new String[] {"New game", "High scores", "Instructions", "About", "Exit"}, entries());
        choose("Exit");
    }

    @Test
    public void b_newGameRunsToTheEndAndPutsTheTimeInHighScores() {
        startGame();
        menu();
        choose("New game");
        waitFor(DRCanvas.class);
        // A run of the default length ends on its 24th right key, so the game is in progress
        // before each press and over after the last one.
        for (int i = 0; i < 24; i++) {
            assertTrue(DRGame.getGame().isGameInProgress());
            key(Canvas.KEY_NUM0 + keyFor(newestCode()));
        }
        assertFalse(DRGame.getGame().isGameInProgress());
        assertEquals(24, DRGame.getGame().getUsedCodes().length);
        String time = DRGame.getGame().getTime();
        // After the end this key opens the high-score table, where the finished time takes the top
        // row. The next key leaves the table, and Continue is gone because the run is over.
        key(Canvas.KEY_NUM1);
        HighScores table = (HighScores) waitFor(HighScores.class);
        assertEquals(0, table.selected);
        key(Canvas.KEY_NUM5);
        assertFalse(hasEntry("Continue"));
        assertEquals(time, DRGame.getGame().getTime());
        choose("Exit");
    }

    @Test
    public void c_softKeyLeavesAndContinueBringsTheSameGameBack() {
        startGame();
        menu();
        choose("New game");
        DRCanvas canvas = (DRCanvas) waitFor(DRCanvas.class);
        key(Canvas.KEY_NUM0 + keyFor(newestCode()));
        key(-6);
        waitFor(ListMenu.class);
        choose("Continue");
        assertSame(canvas, waitFor(DRCanvas.class));
        // One right key took the list from one code to two, and leaving by the soft key kept both
        // the codes and the position.
        assertEquals(2, DRGame.getGame().getUsedCodes().length);
        assertEquals(0, DRGame.getGame().getPlayerPos());
        key(-7);
        // These statics carry the run into d_, which depends on the tests running in name order.
        keptCodes = DRGame.getGame().getUsedCodes();
        keptTime = DRGame.getGame().getTimeAsLong();
        keptAt = System.currentTimeMillis();
        choose("Exit");
    }

    static int[] keptCodes;
    static long keptTime, keptAt;

    @Test
    public void d_exitKeepsTheRunAndHighScoresInstructionsAboutAndCloseReturnToMenu() {
        // The run of c_ was left at Exit: Continue brings it back with its clock going on.
        GameOKMIDlet midlet = startGame();
        menu();
        choose("Continue");
        waitFor(DRCanvas.class);
        assertArrayEquals(keptCodes, DRGame.getGame().getUsedCodes());
        assertEquals(0, DRGame.getGame().getPlayerPos());
        long time = DRGame.getGame().getTimeAsLong();
        // The kept clock may not go back, and it may not gain more than the wall time that passed
        // since c_ read it.
        assertTrue(time >= keptTime && time - keptTime <= System.currentTimeMillis() - keptAt);
        key(-6);
        choose("High scores");
        // Opened from the menu, the table marks no new row.
        assertEquals(-1, ((HighScores) waitFor(HighScores.class)).selected);
        key(Canvas.KEY_NUM1);
        openAndClose(midlet, "Instructions");
        openAndClose(midlet, "About");
        choose("Exit");
    }

    @Test
    public void e_aRightKeyAdvancesAWrongOneSendsThePlayerBack() {
        DRGame game = new DRGame();
        // With length 3 the run needs three right keys. The wrong key for code 25 (2 instead of 9)
        // sets the position to 0 and adds no code, and 9 then brings the position to 1.
        game.setGameLength(3);
        game.street[0] = 4;
        game.handleKey(3);
        assertEquals(2, game.getUsedCodes().length);
        game.street[1] = 25;
        game.handleKey(2);
        assertEquals(0, game.getPlayerPos());
        assertEquals(2, game.getUsedCodes().length);
        game.handleKey(9);
        assertEquals(1, game.getPlayerPos());
        game.street[2] = 7;
        game.handleKey(4);
        assertFalse(game.isGameInProgress());
        assertEquals(3, game.getUsedCodes().length);
    }

    @Test
    public void f_theTimeShowsMinutesSecondsAndTenthsAndStopsAtTheEnd() {
        DRGame game = new DRGame();
        game.setGameLength(1);
        game.street[0] = 0;
        game.handleKey(2);
        assertFalse(game.isGameInProgress());
        // Setting endTime after the end fixes the shown time. 75340 ms is 1 min, 15 s and 3
        // tenths, and 5070 ms gives 0:05:0, with the seconds padded to two digits.
        game.endTime = 75340;
        assertEquals("1:15:3", game.getTime());
        game.endTime = 5070;
        assertEquals("0:05:0", game.getTime());
        // Once the run is over, the clock reads endTime however much later it is asked.
        sleep(20);
        assertEquals(5070, game.getTimeAsLong());
    }
}
