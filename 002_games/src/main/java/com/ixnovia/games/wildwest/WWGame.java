/*
 * Holds the state of a shooting game: a row of slots, each with a figure state, plus score, level,
 * health, shots and statistics. WWCanvas calls gameUpdate on a timer and shootAtBuddy and reload
 * on key presses; each tick moves figures through timed states, with delays that shrink as the
 * level rises, and fireDataChanged tells the listener to repaint. Each slot's stateChanges entry
 * records when it last changed, and most transitions wait on it. save and load use the same field
 * order, and load shifts the timestamps onto the current clock.
 */
package com.ixnovia.games.wildwest;

import com.ixnovia.games.common.DataModel;
import com.ixnovia.games.common.DataModelSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.util;

public class WWGame extends DataModel
{
    /**
     * Set by every constructor call, so getGame returns the most recently built WWGame.
     */
    private static WWGame instance;
    public static final int DEFAULT_BUDDIES_COUNT = 6;
    public static final int MAX_SHOTS = 6;
    public static final int SCORE_INCREMENT=100;
    public static final int SCORE_DECREMENT=50;
    
    public static final int FIGURE_EMPTY=0;
    public static final int FIGURE_FRIENDLY=1;
    public static final int FIGURE_THREATENING=2;
    public static final int FIGURE_FIRING=3;
    public static final int FIGURE_KILLED=4;
    public static final int FIGURE_POST_KILLED=5;
    
    private boolean gameOver;
    private boolean pause;
    private int buddiesCount;
    private int[] buddies;
    private long[] stateChanges;
    private int level; 
    private int beginningLevel;
    private int shots;
    private long shotTime;
    private int health;
    private int score;
    private long startTime;
    private long elapsedTime;
    //stats
    private int totalShots;
    private int totalMurders;
    private int totalKills;
    private int totalHits;
    private int totalReloads;

    public WWGame(final DataModelSettings dataModelSettings) {
        // The settings argument is ignored; construction is the same as the no-argument form.
        this();
    }
    
    public WWGame() {
        WWGame.instance = this;
        this.buddiesCount =WWGame. DEFAULT_BUDDIES_COUNT;
        this.buddies = new int[this.buddiesCount];
        this.stateChanges = new long[this.buddiesCount];
        this.beginningLevel=1;
        this.level=beginningLevel;
    }
    
    public static WWGame getGame() {
        if (WWGame.instance == null) {
            WWGame.instance = new WWGame();
        }
        return WWGame.instance;
    }
    
    
    public void setBuddiesCount(final int buddiesCount) {
        this.buddiesCount = buddiesCount;
        this.buddies = new int[buddiesCount];
        this.stateChanges = new long[buddiesCount];
        // Both arrays are reallocated together to keep one timestamp per slot; startNewGame then
        // empties every slot and restarts the clocks.
        this.startNewGame();
    }
    
    public int getBuddyState(final int buddy) {
        // Any index at or past the array length reads as FIGURE_EMPTY, so the painter can ask for
        // slots 0 to 5 whatever the count.
        if (!(this.buddies==null) && buddy < this.buddies.length) {
            return this.buddies[buddy];
        }
        return FIGURE_EMPTY;
    }
    
    
    public void shootAtBuddy(final int buddy) {
        // A shot is ignored while paused, with no bullets left or with an index out of range;
        // otherwise it always uses a bullet, even on an empty or dead slot.
        if (this.pause || this.shots == 0 || buddy >= this.buddies.length) {
            return;
        }
        if ((this.buddies == null) || buddy >= this.buddies.length) {
            return;
        }
        if (this.buddies[buddy] == FIGURE_FRIENDLY || this.buddies[buddy] == FIGURE_THREATENING || this.buddies[buddy] == FIGURE_FIRING) {
        	if (this.buddies[buddy] == FIGURE_FRIENDLY) {
                // Hitting a friendly figure costs 50 points, never going below zero, and counts as
                // a murder rather than a kill.
                this.score-=SCORE_DECREMENT;
                if(this.score<0){
                	this.score=0;
                }
                this.totalMurders++;
            } else {
            	this.score+=SCORE_INCREMENT;
            	// Level 1 ends once the score passes 1000; after that a level rises when
            	// score/1000 exceeds it, up to 9. Example: 1100 at level 1 gives level 2, which
            	// lasts until 3000, since 3000/1000 = 3 > 2.
            	if(this.level==1 && this.score> this.level*1000) {
            		this.level++;
            		System.out.println("new level : "+this.level);
            	} else
                if(this.score/1000>this.level && this.level <9) {
                	this.level++;
                	System.out.println("new level : "+this.level);
                }
            	this.totalKills++;
            }
            this.buddies[buddy] = FIGURE_KILLED;
            // The stamp starts the KILLED timer that cleanupBuddies checks.
            stateChanges[buddy]=System.currentTimeMillis();
        }
        this.shotTime = System.currentTimeMillis();
        this.shots--;
        this.fireDataChanged(null);
        this.totalShots++;
    }
    
    public int getShots() {
        return this.shots;
    }

    public int getHealth() {
        return this.health;
    }

    public boolean shotVisible() {
        if (this.pause) {
            return false;
        }
        if (this.shotTime + 100L > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
    
    public int getScore() {
        return this.score;
    }
    
    public int getBuddiesCount() {
    	// Counts occupied slots, killed and post-killed ones included, not the size of the row.
    	int count=0;
    	for(int i=0;i<this.buddiesCount;i++){
    		if(!(this.buddies[i]==FIGURE_EMPTY)){
    			count++;
    		}
    	}
        return count;
    }
    
    public void gameUpdate() {
        //nothing to do while paused
        if (this.pause) {
            return;
        }
        //advance killed and firing figures to their next state
        cleanupBuddies();
        //add a friendly figure to an empty slot below the level count, otherwise remove an old active one
        populateBuddies();
        //randomly change states from threatening/friendly and vice versa.
        changeBuddies();
        //randomly select from the threatening buddies - "shoot" - then reduce health.
        doBuddiesShooting();
        //notify listeners of the change
        this.fireDataChanged(null);
    }

    //these processes repeat faster as the levels increase.
    private long getCleanupDelay(){
    	// All three delays divide by the level with integer division: 1000, 10000 and 2000 ms at
    	// level 1, and 250, 2500 and 500 ms at level 4.
    	return 1000/this.level;
    }
    
    private long getRemoveDelay(){
    	return 10*1000/this.level;
    }
    
    private long getChangeDelay(){
    	return 2000/this.level;
    }
    
    private void cleanupBuddies() {
        // KILLED turns POST_KILLED after one cleanup delay and EMPTY after another, and FIRING
        // falls back to THREATENING after 100 ms. Each move restamps the slot, so a slot advances
        // at most one stage per pass and the next stage waits its full delay.
        for (int i = 0; i < this.buddiesCount; ++i) {
            if (this.buddies[i] == FIGURE_POST_KILLED && this.stateChanges[i] + getCleanupDelay() < System.currentTimeMillis()) {
                this.buddies[i] = FIGURE_EMPTY;
                this.stateChanges[i] = System.currentTimeMillis();
            }
            if (this.buddies[i] == FIGURE_KILLED && this.stateChanges[i] + getCleanupDelay() < System.currentTimeMillis()) {
                this.buddies[i] = FIGURE_POST_KILLED;
                this.stateChanges[i] = System.currentTimeMillis();
            }
            if (this.buddies[i] == FIGURE_FIRING && this.stateChanges[i] + 100 < System.currentTimeMillis()) {
                this.buddies[i] = FIGURE_THREATENING;
                this.stateChanges[i] = System.currentTimeMillis();
            }
        }
    }
    
    private void populateBuddies() {
    	// While fewer slots are occupied than the level number, one random slot is tried and
    	// filled with a friendly figure only if empty, so a tick may add nothing; at the limit, a
    	// random live figure is removed once it has kept its state for the remove delay. Example:
    	// at level 1 a figure is added only when every slot is empty.
    	if(this.getBuddiesCount()<this.level){
	        final int buddyToSave = util.getRandom(this.buddies.length);
	        if (this.buddies[buddyToSave] == FIGURE_EMPTY) {
	            this.buddies[buddyToSave] = FIGURE_FRIENDLY;
	            this.stateChanges[buddyToSave] = System.currentTimeMillis();
	        }
    	} else {
    			final int buddyToRemove = util.getRandom(this.buddies.length);
	    		if(this.buddies[buddyToRemove]==FIGURE_FRIENDLY || this.buddies[buddyToRemove]==FIGURE_THREATENING || this.buddies[buddyToRemove]==FIGURE_FIRING){
	    			if(this.stateChanges[buddyToRemove] + getRemoveDelay() < System.currentTimeMillis()){
	    				this.buddies[buddyToRemove]=FIGURE_EMPTY;
	    				this.stateChanges[buddyToRemove] = System.currentTimeMillis();
	    			}
	    		}
    	}
    }
    
    private void changeBuddies(){
    	final  int buddyToChange = util.getRandom(this.buddies.length);
    	// A figure must have kept its state for the change delay before it toggles between
    	// friendly and threatening; other states are left alone.
    	if(this.stateChanges[buddyToChange] + getChangeDelay() < System.currentTimeMillis()){
    		if(this.buddies[buddyToChange]==FIGURE_FRIENDLY){
	    		this.buddies[buddyToChange] = FIGURE_THREATENING;
	    		this.stateChanges[buddyToChange] = System.currentTimeMillis();
    		}
    		else
    		if(this.buddies[buddyToChange]==FIGURE_THREATENING){
    			this.buddies[buddyToChange] = FIGURE_FRIENDLY;
    			this.stateChanges[buddyToChange] = System.currentTimeMillis();
    		}
    	}
    }
    
    private void doBuddiesShooting(){
    	final  int buddyToShoot = util.getRandom(this.buddies.length);
    	// Only a threatening figure that has held its state for the change delay fires; damage
    	// grows with the slot index, from 5 at slot 0 to 10 at slot 5.
    	if((this.stateChanges[buddyToShoot] + getChangeDelay() < System.currentTimeMillis())
    			&& this.buddies[buddyToShoot] == FIGURE_THREATENING){
    		this.buddies[buddyToShoot] = FIGURE_FIRING;
    		this.totalHits++;
    		this.health -= 5+buddyToShoot;
    		// The game ends only when health drops below zero: from 100, twenty hits from slot 0
    		// leave exactly 0, and the next hit ends it.
    		if(this.health < 0){
    			this.health=0;
    			this.pause=true;
    			this.gameOver=true;
    			this.fireGameOver(0, null);
    		}
    		// Restamping lets cleanupBuddies return the figure to THREATENING after 100 ms and
    		// makes it wait again before it can fire or toggle.
    		this.stateChanges[buddyToShoot] = System.currentTimeMillis();
    	}
    }
    
    public void reload() {
        // Refills to six bullets at any time, even while paused.
        this.shots = MAX_SHOTS;
        this.totalReloads++;
    }
    
    public void startNewGame() {
    	for(int i=0;i<this.buddiesCount;i++){
    		this.buddies[i]=FIGURE_EMPTY;
    		// Timestamps start at now so every delay counts from the new game.
    		this.stateChanges[i]=System.currentTimeMillis();
    	}
    	this.score=0;
    	this.health=100;
    	this.shots=MAX_SHOTS;
    	this.level=this.beginningLevel;
    	this.pause=false;
    	this.gameOver=false;
    	this.startTime=System.currentTimeMillis();
    	this.elapsedTime=0;
    	//reset stats
    	this.totalShots=0;
    	this.totalMurders=0;
    	this.totalKills=0;
    	this.totalHits=0;
    	this.totalReloads=0;
    }
    
    public void pauseGame(){
    	this.pause=true;
    	// elapsedTime sums the play time between resumeGame and pauseGame; startTime marks the
    	// start of the current stretch.
    	this.elapsedTime+=System.currentTimeMillis()-this.startTime;
    }
    
    public void resumeGame(){
    	// A game that is over stays paused, so its game-over picture waits for a key.
    	this.pause=this.gameOver;
    	this.startTime=System.currentTimeMillis();
    }
    
    public boolean isGameOver(){
    	return this.gameOver;
    }
    
    public void endGame(){
    	// Unlike the game-over path in doBuddiesShooting, this sets the flags without notifying
    	// any listener.
    	this.gameOver=true;
    	this.pause=true;
    	
    }
    
    //save, load methods
    public void save(final DataOutputStream dos) throws IOException {
        // This field order is the stored format and load reads exactly this sequence, so both
        // methods must change together; gameOver, pause, shotTime and startTime are not stored.
        dos.writeInt(this.score);
        dos.writeInt(this.level);
        dos.writeInt(this.beginningLevel);
        dos.writeInt(this.shots);
        dos.writeInt(this.health);
        //store buddies and their relative order - this is determined by the length of the buddies array
        dos.writeInt(this.buddies.length);
        //write buddy states
        for(int i=0;i<this.buddies.length;i++){
        	dos.writeInt(this.buddies[i]);
        	dos.writeLong(this.stateChanges[i]);
        }
        //write stats
        dos.writeLong(this.elapsedTime);
        dos.writeInt(this.totalShots);
        dos.writeInt(this.totalMurders);
        dos.writeInt(this.totalKills);
        dos.writeInt(this.totalHits);
        dos.writeInt(this.totalReloads);
    }
    public void load(final DataInputStream dis) throws IOException {
    	this.score=dis.readInt();
    	this.level=dis.readInt();
    	this.beginningLevel=dis.readInt();
    	this.shots=dis.readInt();
    	this.health=dis.readInt();
    	int buddylength=dis.readInt();
    	this.buddiesCount=buddylength;
    	this.buddies=new int[buddylength];
    	this.stateChanges=new long[buddylength];
    	// The largest saved timestamp is found while reading so the clocks can be rebased below.
    	long newest=Long.MIN_VALUE;
    	for(int i=0;i<buddylength;i++){
    		this.buddies[i]=dis.readInt();
    		this.stateChanges[i]=dis.readLong();
    		if(this.stateChanges[i]>newest){
    			newest=this.stateChanges[i];
    		}
    	}
        //read stats
        this.elapsedTime=dis.readLong();
        this.totalShots=dis.readInt();
        this.totalMurders=dis.readInt();
        this.totalKills=dis.readInt();
        this.totalHits=dis.readInt();
        this.totalReloads=dis.readInt();
        //the newest state change becomes now, and the rest keep their distance behind it.
        long now=System.currentTimeMillis();
        for (int i=0;i<buddylength;i++) {
        	// Example: saved stamps 5000, 5400 and 7000 become now - 2000, now - 1600 and now, so
        	// pending delays resume from the load rather than from the save time.
        	this.stateChanges[i]=now+this.stateChanges[i]-newest;
        }
    }
    
    
}
