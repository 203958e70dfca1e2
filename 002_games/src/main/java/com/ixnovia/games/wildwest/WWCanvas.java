/*
 * Turns key presses into WWGame actions, advances the game from a background thread about every
 * 200 ms, and repaints through WWPainter when the model reports a change. Both the canvas and the
 * painter reach the model through WWGame.getGame(). showNotify starts the loop thread and resumes
 * the game; hideNotify pauses both, which ends the loop. After game over, the next key that is not
 * a soft key confirms it and stops the loop.
 */
package com.ixnovia.games.wildwest;

import com.ixnovia.games.common.DataChangedListener;
import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.GameScreen;

import javax.microedition.lcdui.Graphics;

public class WWCanvas extends GameScreen implements DataChangedListener, Runnable
{
    private WWPainter painter;
    public static int x;
    public static int y;
    public static int piece;
    private Thread updateThread;
    private long updateTime;
    private boolean select;
    private boolean notifiedAboutGameOver;
    private boolean gameOverConfirmed;

    public WWCanvas(final GameOKMIDlet midlet) {
        super(midlet);
        this.painter = new WWPainter();
        this.painter.init();
    }
    
    @Override
    public void notifyDataChanged(final Object args) {
        this.repaint();
        this.serviceRepaints();
    }
    
    @Override
    public void notifyGameOver(final long score, final String msg) {
        this.notifiedAboutGameOver = true;
        this.repaint();
        this.serviceRepaints();
    }

    public void run() {
        try {
        	// The loop wakes every 50 ms but calls gameUpdate only once more than 200 ms have
        	// passed since the last update; updateTime starts at zero, so the first pass updates
        	// at once.
        	while (this.updateThread == Thread.currentThread() && !this.gameOverConfirmed) {
                if (this.updateTime + 200L < System.currentTimeMillis()) {
                    WWGame.getGame().gameUpdate();
                    this.updateTime = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ex) {}
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        // Reached once the loop ends; a confirmed game over repaints through notifyGameOver, while
        // a pause just lets the thread finish.
        if (this.gameOverConfirmed) {
            this.notifyGameOver(WWGame.getGame().getScore(), "" + WWGame.getGame().getScore());
        }
    }
    
    
    public void paint(final Graphics g) {
    	this.painter.paint(g);
    }
    
    
    public void keyPressed(final int keyIN) {
    	this.getGameAction(keyIN);
        if (this.softKeyPressed(keyIN)) {
            return;
        }
        // While the game is over, any key that is not a soft key confirms it and hands the score
        // to the midlet instead of acting as a game key.
        if (WWGame.getGame().isGameOver()) {
            this.gameOverConfirmed = true;
            this.midlet.notifyGameOver(WWGame.getGame().getScore(), "" + WWGame.getGame().getScore());
            return;
        }
        // Keys 2, 4, 5, 6, 7 and 9 shoot at slots 0 to 5 in that order and 0 reloads; any other
        // key only leads to the repaint below.
        switch (keyIN) {
        case KEY_NUM0 : {
            WWGame.getGame().reload();
            break;
        }
        case KEY_NUM2 : {
            WWGame.getGame().shootAtBuddy(0);
            break;
        }
        case KEY_NUM4 : {
            WWGame.getGame().shootAtBuddy(1);
            break;
        }
        case KEY_NUM5 : {
            WWGame.getGame().shootAtBuddy(2);
            break;
        }
        case KEY_NUM6 : {
            WWGame.getGame().shootAtBuddy(3);
            break;
        }
        case KEY_NUM7 : {
            WWGame.getGame().shootAtBuddy(4);
            break;
        }
        case KEY_NUM9 : {
            WWGame.getGame().shootAtBuddy(5);
            break;
        }
          
        }
        this.repaint();
        this.serviceRepaints();
    }
    
    public void newGame() {
        WWGame.getGame().startNewGame();
        this.notifiedAboutGameOver = false;
        this.gameOverConfirmed = false;
    }
    
    @Override
    protected void hideNotify() {
        super.hideNotify();
        WWGame.getGame().pauseGame();
        // Dropping the reference lets showNotify start a new thread; the old one leaves its loop
        // once updateThread no longer holds it.
        this.updateThread = null;
    }
    
    @Override
    protected void showNotify() {
        super.showNotify();
        if (this.updateThread == null) {
            (this.updateThread = new Thread(this)).start();
        }
        WWGame.getGame().resumeGame();
    }
}
