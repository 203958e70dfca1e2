/*
 * Holds the state of one run: a street of random letter codes, a cursor at the newest code and the
 * player's position. startNewGame resets the clock and places the first code. Each number key
 * moves the player to the furthest placed code its letters cover, and reaching the newest one adds
 * another code until the street is full, which stops the game and freezes the elapsed time. The
 * most recently constructed instance is shared through getGame().
 */
package com.ixnovia.games.digirun;

import com.ixnovia.games.common.DataModel;
import com.ixnovia.games.common.DataModelSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.util;

public class DRGame extends DataModel {
	private static DRGame gameInstance = null;

	private int gameLength;
	/**
	 * startTime is an absolute clock value; once the game ends, endTime holds the elapsed
	 * milliseconds that getTime and getTimeAsLong report.
	 */
	long time, startTime, endTime;
	int[] street;
	/**
	 * cursor is the index of the newest code in street, -1 before the first; playerPos is -1 at
	 * the start, then the index the player stands on.
	 */
	int cursor, playerPos;
	private boolean charCheat;

	private boolean gameInProgress;

	public void gameUpdate() {

	}

    public DRGame() {
		gameInstance = this;
		gameLength = 24;
		street = new int[gameLength];
    }

	public DRGame(DataModelSettings settings) {
		this();
	}

	public void save(DataOutputStream outputStream) throws IOException {
		// load reads this same order; the time is stored as elapsed milliseconds.
		outputStream.writeInt(street.length);
		for (int i = 0; i < street.length; i++)
			outputStream.writeInt(street[i]);
		outputStream.writeInt(cursor);
		outputStream.writeInt(playerPos);
		outputStream.writeBoolean(gameInProgress);
		outputStream.writeLong(getTimeAsLong());
	}

	public void load(DataInputStream inputStream) throws IOException {
		gameLength = inputStream.readInt();
		street = new int[gameLength];
		for (int i = 0; i < gameLength; i++)
			street[i] = inputStream.readInt();
		cursor = inputStream.readInt();
		playerPos = inputStream.readInt();
		gameInProgress = inputStream.readBoolean();
		// The clock goes on from the saved time: startTime is rebased on now, endTime holds it.
		endTime = inputStream.readLong();
		startTime = System.currentTimeMillis() - endTime;
	}

	public void setGameLength(int gameLength) {
		this.gameLength = gameLength;
		// Reallocating and restarting keeps cursor inside the new street length.
		street = new int[this.gameLength];

		startNewGame();
	}

	public void setCharCheat(boolean cheat) {
		this.charCheat = cheat;
	}

	public boolean getCharCheat() {
		return charCheat;
	}

    public static DRGame getGame() {
		return gameInstance;
    }

    public void startNewGame() {
		time = 0;
		startTime = System.currentTimeMillis();
		endTime = startTime;
		gameInProgress = true;
		cursor = -1;
		playerPos = -1;

		createNewCode();
    }

    public void handleKey(int keyIndex) {
		// Set before the search, so a key matching no placed code sends the player back to
		// position 0.
		playerPos = 0;
		if (!isGameInProgress())
			return;

		// move the player to the furthest street position matching the key
		for (int i = cursor; i >= 0; i--)
			if (isCodeEqual(keyIndex, street[i])) {
				playerPos = i;
				break;
			}

		// Only landing on the newest code advances; e.g. codes 4,10,7 with cursor 2: key 4 covers
		// 6..8, matches index 2, so a fourth code is added.
		if (playerPos == cursor)
			createNewCode();
    }

    public boolean isGameInProgress() {
		return gameInProgress;
    }

    public String getTime() {
		long currTime = System.currentTimeMillis() - startTime;

		if (!gameInProgress)
			currTime = endTime;

		// Example: 75340 ms gives 75340/60000 = 1, 15340/1000 = 15 and (75340 % 1000)/100 = 3, shown
		// as 1:15:3.
		long sec = (currTime % 60000) / 1000;
		String secString = "";

		if (sec < 10)
			secString = "0" + sec;
		else
			secString = "" + sec;

		return (currTime / 60000) + ":" + secString + ":" + (currTime % 1000) / 100;
    }

    public long getTimeAsLong() {
		long currTime = System.currentTimeMillis() - startTime;

		if (!gameInProgress)
			currTime = endTime;

		return currTime;
    }

    public int getPlayerPos() {
		return playerPos;
    }

    public int[] getUsedCodes() {
		// Copies street[0..cursor]; with cursor -1 the result is empty.
		int[] codes = new int[cursor + 1];
		System.arraycopy(street, 0, codes, 0, cursor + 1);
		return codes;
    }

    // keyIndex is the digit of the pressed number key (2..9)
    private boolean isCodeEqual(int keyIndex, int streetCode) {
		// Codes 0..25 stand for letters A to Z (the painter's cheat shows code+65), and each key
		// covers its phone-keypad letters: 7 and 9 four, the rest three. A key outside 2..9 or a
		// code outside 0..25 matches nothing.
		switch (keyIndex) {
		case 2:
			if (streetCode >= 0 && streetCode <= 2)
				return true;
			
			break;
		case 3:
			if (streetCode >= 3 && streetCode <= 5)
				return true;
			
			break;
		case 4:
			if (streetCode >= 6 && streetCode <= 8)
				return true;
			
			break;
		case 5:
			if (streetCode >= 9 && streetCode <= 11)
				return true;
			
			break;
		case 6:
			if (streetCode >= 12 && streetCode <= 14)
				return true;
			
			break;
		case 7:
			if (streetCode >= 15 && streetCode <= 18)
				return true;
			
			break;
		case 8:
			if (streetCode >= 19 && streetCode <= 21)
				return true;
			
			break;
		case 9:
			if (streetCode >= 22 && streetCode <= 25)
				return true;
			
			break;
		}

		return false;
	}

    private void createNewCode() {
		// When the last slot is already filled the game ends instead; with length 24 that happens
		// once the player reaches index 23.
		if (cursor == street.length - 1) {
			endTime = System.currentTimeMillis() - startTime;
			gameInProgress = false;
			return;
		}

		int newCodeCandidate = util.getRandom(25);
		// Advancing before the store keeps cursor on the newest code.
		cursor++;
		street[cursor] = newCodeCandidate;
	}

}
