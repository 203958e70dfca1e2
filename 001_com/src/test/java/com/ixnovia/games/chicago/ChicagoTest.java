package com.ixnovia.games.chicago;

import static com.ixnovia.games.common.Emulator.*;
import static org.junit.Assert.*;

import I.SplashCanvas;

import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.HighScores;
import com.ixnovia.games.common.ListMenu;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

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
        startToMenu();
        assertTrue(SettingsForm.isKarelMode());
        choose("Exit");
    }

    @Test
    public void c_newGameOpensTheTaxiScreenOnTheHomeStop() {
        startToMenu();
        choose("New game");
        BarCanvas canvas = (BarCanvas) waitFor(BarCanvas.class);
        assertNotNull(canvas.resources.currentLevel);
        assertEquals(ChicagoGame.currentStop, canvas.resources.levelIndex);
        assertTrue(canvas.resources.currentLevel.getActor(0) instanceof Taxi);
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
}
