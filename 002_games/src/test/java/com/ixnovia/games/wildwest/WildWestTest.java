/*
 * Drives Wild West through the emulator, then drives its WWGame model and the common HighScores
 * and RecordStoreManager directly. The tests run in name order on one emulator and one in-memory
 * record store. c_ leaves a game at Exit that d_ finds again after a restart, and b_ puts in the
 * one high score that d_ expects. setState builds a saved-game byte stream and feeds it to the
 * model's load, so a test can set score, level, shots, health and each slot's figure at once
 * instead of playing to them.
 */
package com.ixnovia.games.wildwest;

import static com.ixnovia.games.common.Emulator.*;
import static org.junit.Assert.*;

import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.HighScores;
import com.ixnovia.games.common.ListMenu;
import com.ixnovia.games.common.RecordStoreManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of Wild West, run in order on one emulator and its record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WildWestTest {

    static GameOKMIDlet startGame() {
        return (GameOKMIDlet) start("002_games/ww.jad", "com.ixnovia.games.wildwest.ww");
    }

    /** Puts the game in a state: the level, shots, health and the figure of each slot. */
    static void setState(int score, int level, int shots, int health, int[] figures) throws IOException {
        setState(score, level, shots, health, figures, 0);
    }

    /** The same, with the first slot's last change firstStamp ms from the others'. */
    static void setState(int score, int level, int shots, int health, int[] figures, long firstStamp) throws IOException {
        // The stream follows the order that load reads. It holds the score, the level, an int
        // written as 1, shots, health and the slot count, then a figure and a change stamp for
        // each slot, and last a long and five ints, all 0.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeInt(score);
        dos.writeInt(level);
        dos.writeInt(1);
        dos.writeInt(shots);
        dos.writeInt(health);
        dos.writeInt(figures.length);
        for (int i = 0; i < figures.length; i++) {
            dos.writeInt(figures[i]);
            // Only the first slot can get a stamp apart from the others, which all get 0.
            dos.writeLong(i == 0 ? firstStamp : 0);
        }
        dos.writeLong(0);
        for (int i = 0; i < 5; i++) {
            dos.writeInt(0);
        }
        WWGame.getGame().load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
    }

    static String figures() {
        String figures = "";
        // Joins the states of the default slots into one string, so two moments of the row compare
        // in one assert.
        for (int i = 0; i < WWGame.DEFAULT_BUDDIES_COUNT; i++) {
            figures += WWGame.getGame().getBuddyState(i);
        }
        return figures;
    }

    static final int E = WWGame.FIGURE_EMPTY, F = WWGame.FIGURE_FRIENDLY, T = WWGame.FIGURE_THREATENING;

    @Test
    public void a_startShowsSplashThenMenuWithoutOptions() {
        startGame();
        ListMenu menu = menu();
        assertEquals("Wild West", menu.getTitle());
        assertArrayEquals(new String[] {"New game", "High scores", "Instructions", "About", "Exit"}, entries());
        choose("Exit");
    }

    @Test
    public void b_newGameShootsReloadsAndEndsInHighScores() throws IOException {
        startGame();
        menu();
        choose("New game");
        waitFor(WWCanvas.class);
        // A threatening figure sits in slot 0 and a friendly one in slot 5, with full health so
        // nothing ends the game yet.
        setState(0, 1, 6, 100, new int[] {T, E, E, E, E, F});
        // Key 2 hits slot 0, so the threat gives 100 points and is killed. Key 9 then hits the
        // friend in slot 5, which takes 50 off and leaves 4 of the 6 shots, and key 0 reloads to
        // 6.
        key(Canvas.KEY_NUM2);
        assertEquals(100, WWGame.getGame().getScore());
        assertEquals(WWGame.FIGURE_KILLED, WWGame.getGame().getBuddyState(0));
        key(Canvas.KEY_NUM9);
        assertEquals(50, WWGame.getGame().getScore());
        assertEquals(4, WWGame.getGame().getShots());
        key(Canvas.KEY_NUM0);
        assertEquals(6, WWGame.getGame().getShots());
        // At level 9 every threatening figure fires at once, and health below zero ends the game.
        setState(50, 9, 6, 0, new int[] {T, T, T, T, T, T});
        // Polls for up to five seconds while the threatening figures fire on the player with no
        // health left.
        for (int i = 0; i < 100 && !WWGame.getGame().isGameOver(); i++) {
            sleep(50);
        }
        assertTrue(WWGame.getGame().isGameOver());
        // Continue after a soft key brings the game over back unchanged, and a key confirms it.
        key(-6);
        choose("Continue");
        waitFor(WWCanvas.class);
        String figures = figures();
        // For a second the figures must not change, because a game that is over does not run on
        // after Continue.
        for (int i = 0; i < 20; i++) {
            sleep(50);
            assertEquals(figures, figures());
        }
        key(Canvas.KEY_NUM5);
        HighScores table = (HighScores) waitFor(HighScores.class);
        // The only score so far takes the top row.
        assertEquals(0, table.selected);
        key(Canvas.KEY_NUM5);
        assertFalse(hasEntry("Continue"));
        choose("Exit");
    }

    @Test
    public void c_softKeyLeavesAndContinueBringsTheSameGameBack() throws IOException {
        startGame();
        menu();
        choose("New game");
        WWCanvas canvas = (WWCanvas) waitFor(WWCanvas.class);
        setState(0, 1, 6, 100, new int[] {T, E, E, E, E, E});
        key(Canvas.KEY_NUM2);
        key(-6);
        waitFor(ListMenu.class);
        choose("Continue");
        assertSame(canvas, waitFor(WWCanvas.class));
        assertEquals(100, WWGame.getGame().getScore());
        // One shot at the threat gave 100 points and used one bullet, and the same canvas came
        // back from the menu.
        assertEquals(5, WWGame.getGame().getShots());
        key(-7);
        choose("Exit");
    }

    @Test
    public void d_exitKeepsTheGameAndHighScoresForTheRestart() {
        // The game of c_ was left running at Exit, and b_ put one score in the table.
        GameOKMIDlet midlet = startGame();
        menu();
        choose("Continue");
        waitFor(WWCanvas.class);
        assertEquals(100, WWGame.getGame().getScore());
        assertEquals(5, WWGame.getGame().getShots());
        key(-6);
        choose("High scores");
        HighScores table = (HighScores) waitFor(HighScores.class);
        // Opened from the menu, the table marks no new row.
        assertEquals(-1, table.selected);
        assertTrue(table.isShown() || current() == table);
        key(Canvas.KEY_NUM1);
        choose("Exit");
    }

    @Test
    public void e_instructionsAboutAndCloseReturnToMenu() {
        GameOKMIDlet midlet = startGame();
        menu();
        openAndClose(midlet, "Instructions");
        openAndClose(midlet, "About");
        choose("Exit");
    }

    @Test
    public void f_highScoresKeepOrderAndTheirLengthAndTheStoreKeepsThem() throws Exception {
        GameOKMIDlet midlet = startGame();
        menu();
        HighScores table = new HighScores(midlet);
        int rows = 0;
        // Descending scores go in until one no longer makes the table (selected below 0), which
        // counts the table's rows. The bound of 100 keeps the loop finite.
        for (; rows < 100; rows++) {
            table.update(1000 - rows, "" + rows);
            if (table.selected < 0) {
                break;
            }
        }
        assertTrue(rows > 3 && rows < 100);
        // 999 ties the second row, and the new entry lands at index 2, below the older equal
        // score. A score of 5000 then goes above every row.
        table.update(999, "tie");
        assertEquals(2, table.selected);
        table.update(5000, "top");
        assertEquals(0, table.selected);
        RecordStoreManager store = new RecordStoreManager();
        store.open();
        // A save and load round trip must write the same bytes again.
        store.save(RecordStoreManager.HIGH_SCORES, table);
        HighScores kept = new HighScores(midlet);
        assertTrue(store.load(RecordStoreManager.HIGH_SCORES, kept));
        assertArrayEquals(bytes(table), bytes(kept));
        // With the saved game removed, load reports false for it.
        store.remove(RecordStoreManager.SAVED_GAME);
        assertFalse(store.load(RecordStoreManager.SAVED_GAME, WWGame.getGame()));
        store.close();
        choose("Exit");
    }

    static byte[] bytes(HighScores table) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        table.save(new DataOutputStream(out));
        return out.toByteArray();
    }

    @Test
    public void g_shotsNeedBulletsAndAFriendHitNeverTakesTheScoreBelowZero() throws IOException {
        new WWGame();
        // With one bullet, shooting the friend at score 0 kills it yet keeps the score at 0. The
        // next shot, with no bullet left, leaves the threat standing and the score unchanged.
        setState(0, 1, 1, 100, new int[] {F, T, E, E, E, E});
        WWGame.getGame().shootAtBuddy(0);
        assertEquals(0, WWGame.getGame().getScore());
        assertEquals(WWGame.FIGURE_KILLED, WWGame.getGame().getBuddyState(0));
        WWGame.getGame().shootAtBuddy(1);
        assertEquals(0, WWGame.getGame().getScore());
        assertEquals(WWGame.FIGURE_THREATENING, WWGame.getGame().getBuddyState(1));
    }

    @Test
    public void h_aKeptGameGoesOnAtOnceWithItsStampsBehindTheNewestChange() throws IOException {
        new WWGame();
        // The first slot changed 100 s before the others, so it has long waited when loaded.
        setState(0, 1, 6, 100, new int[] {T, E, E, E, E, E}, -100000);
        // gameUpdate is called directly, up to 200 times with no sleep, so the old stamp on slot 0
        // is what lets it leave the threatening state.
        for (int i = 0; i < 200 && WWGame.getGame().getBuddyState(0) == T; i++) {
            WWGame.getGame().gameUpdate();
        }
        assertNotEquals(T, WWGame.getGame().getBuddyState(0));
        // A kept row of three slots is the whole row.
        setState(0, 1, 6, 100, new int[] {T, E, E});
        // The load takes the three-slot row as it is, and after one update the count is 1.
        WWGame.getGame().gameUpdate();
        assertEquals(1, WWGame.getGame().getBuddiesCount());
    }
}
