/*
 * Drives the player's car: most of its state is static and shared with ChicagoGame and
 * SettingsForm. Each step first lets advance add accel and turnRate to speed and targetAngle, then
 * clamps speed. It then eases the drawn angle toward targetAngle and turns angle and speed into a
 * one-frame move through Trig. Next it picks the sprite frame with updateTargetDirIndex and
 * alignToDirection, and moves only if mover allows it. onCollide reacts to tile ids by changing
 * gameState, score, time, bonus and the pursuer's visibility, and takeDamage costs health and time
 * in proportion to speed.
 */
package com.ixnovia.games.chicago;

import game.ResourceManager;
import game.Sprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Taxi extends Sprite {

    /**
     * Static, so one value is shared by every Taxi; advance adds them to speed and targetAngle
     * once per step.
     */
    public static short accel = 0;
    public static short turnRate = 0;
    public static int lastEdge = -1;
    public static long score;
    public static boolean finished;
    Random random = new Random();
    short angleIndex = 0;
    short targetDirIndex;
    public static short targetAngle = 180;
    /**
     * Copied from the static targetAngle when the Taxi is created; after that, step eases it
     * toward targetAngle.
     */
    short angle = targetAngle;
    public static short speed = 0;
    public static short penaltyTimer = 0;
    public static short pauseTimer = 0;
    public static short bonusTimer = 0;
    public static short health;
    public static boolean dead;
    public static int timeRemaining = 0;
    public static boolean karelMode;
    public static int bonusPoints = 0;
    public static short maxSpeed = 0;
    public static short[][] speedTable = {{5, 8}, {5, 10}, {5, 10}, {4, 12}, {5, 13}, {6, 14}};

    public final void advanceFrame(int direction) {
    }

    public final void step() {
        // advance can push speed past maxSpeed, so clampSpeed trims it before speed is used below.
        advance();
        clampSpeed();

        // ease the heading toward the target angle; faster means slower turning
        if (speed > 2 || speed < -2) {
            // These two branches turn the short way across 0 degrees: with angle 350, target 10
            // and speed 5 the divisor is 4, so angle moves by 20 / 4 = 5 to 355, then by 3 to 358,
            // and % 360 wraps it.
            if (targetAngle >= 0 && targetAngle < 90 && angle >= 270) {
                angle += (short) ((360 + targetAngle - angle) / (Math.abs(speed) * 8 / 10));
                angle %= 360;
            } else if (targetAngle > 270 && targetAngle <= 360 && angle <= 60) {
                angle += (short) ((-360 + targetAngle - angle) / (Math.abs(speed) * 8 / 10));
                if (angle < 0) {
                    angle += 360;
                }
            } else {
                // Integer division truncates, so a gap smaller than the divisor gives a step of 0:
                // at speed 5 the angle can rest up to 3 degrees short until speed falls to 2 or
                // below.
                angle += (short) ((targetAngle - angle) / (Math.abs(speed) * 8 / 10));
            }
        } else {
            // At speeds from -2 to 2 the heading snaps straight to the target.
            angle = targetAngle;
        }

        // Integer division truncates toward zero, so at low speed one axis can come out 0 even on
        // a slanted heading.
        int mvx = Trig.sin(angle) * speed / 1000;
        int mvy = Trig.cos(angle) * speed / 1000;

        // at low speed keep both axes moving so slanted headings do not snap to one axis
        if (((speed <= 4 && speed >= 2) || (speed >= -4 && speed <= -2)) && (mvx == 0 || mvy == 0) && targetAngle % 45 != 0) {
            // speed cannot be 0 here because its magnitude is 2 to 4, so speedDir is +1 or -1.
            // quadrant is 0 to 3 because advance keeps targetAngle in 0 to 359; at target 30 and
            // speed 3, a zero mvy becomes 1.
            short speedDir = (short) (speed / Math.abs(speed));
            short quadrant = (short) (targetAngle / 90);
            if (quadrant == 0) {
                if (mvx == 0) {
                    mvx = 1 * speedDir;
                } else {
                    mvy = 1 * speedDir;
                }
            } else if (quadrant == 1) {
                if (mvx == 0) {
                    mvx = 1 * speedDir;
                } else {
                    mvy = -1 * speedDir;
                }
            } else if (quadrant == 2) {
                if (mvx == 0) {
                    mvx = -1 * speedDir;
                } else {
                    mvy = -1 * speedDir;
                }
            } else if (quadrant == 3) {
                if (mvx == 0) {
                    mvx = -1 * speedDir;
                } else {
                    mvy = 1 * speedDir;
                }
            }
        }

        // The frame is chosen before the move is tried, so it follows targetAngle even when the
        // move is refused.
        updateTargetDirIndex();
        alignToDirection();

        // A refused move leaves the car in place and drops speed to 0.
        if (mover.tryMove(mvx, mvy, true)) {
            move((short) mvx, (short) mvy);
        } else {
            retreatFrame();
            speed = 0;
        }
    }

    public final void clampSpeed() {
        if (speed < -maxSpeed) {
            speed = (short) (-maxSpeed);
        }
        if (speed > maxSpeed) {
            speed = maxSpeed;
        }
    }

    public final void updateTargetDirIndex() {
        // At 195 degrees the quadrant is 2 and 195 % 180 gives 15, so dirIndex is 1 and
        // targetDirIndex is 13; an angle that is not a multiple of 15 falls back to dirIndex 0.
        int quadrant = targetAngle / 90;
        int baseAngle;
        if (targetAngle >= 90) {
            baseAngle = targetAngle % (90 * quadrant);
        } else {
            baseAngle = targetAngle;
        }

        int dirIndex = 0;
        if (baseAngle == 0) {
            dirIndex = 0;
        } else if (baseAngle == 15) {
            dirIndex = 1;
        } else if (baseAngle == 30) {
            dirIndex = 2;
        } else if (baseAngle == 45) {
            dirIndex = 3;
        } else if (baseAngle == 60) {
            dirIndex = 4;
        } else if (baseAngle == 75) {
            dirIndex = 5;
        } else if (baseAngle == 90) {
            dirIndex = 6;
        }

        // In states 3 and 4 the index is moved to the second set of 24 frames, 24 to 47.
        if (ChicagoGame.gameState >= 3 && ChicagoGame.gameState <= 4) {
            targetDirIndex = (short) (dirIndex + 6 * quadrant + 24);
        } else {
            targetDirIndex = (short) (dirIndex + 6 * quadrant);
        }
    }

    public final void alignToDirection() {
        short currentDir = getCurrentAction();
        short offset = (short) ((targetDirIndex >= 24) ? 24 : 0);

        // Moves one frame per call toward the target, taking the short way across the 23 to 0
        // seam: from 22 toward 2 it goes to 23, then 24, which % 24 turns into 0.
        if (currentDir > targetDirIndex) {
            if (currentDir > 18 && targetDirIndex < 6) {
                currentDir++;
            } else {
                currentDir--;
            }
        }

        if (currentDir < targetDirIndex) {
            if (currentDir < 6 && targetDirIndex > 18) {
                currentDir--;
            } else {
                currentDir++;
            }
        }

        if (currentDir < 0) {
            currentDir += 24;
        }

        // % 24 folds the index into one set of 24, and offset re-adds 24 when the target lies in
        // the second set.
        short frameIndex = (short) (currentDir % 24 + offset);
        setCurrentAction(frameIndex);
    }

    public final void onCollide(int type, int edge, int x, int y, int tileId, boolean check) {
        // These tiles stop and hurt the taxi only while it moves. With karelMode set, it is stopped
        // without damage.
        if (((tileId >= 32 && tileId <= 36) || (tileId >= 43 && tileId <= 93) || (tileId >= 95 && tileId <= 96)) && speed != 0) {
            // This set includes the 95 and 96 tiles written by ChicagoGame.enableBarriers, so a
            // closed border stops a moving taxi.
            enabled = false;
            if (!karelMode) {
                takeDamage();
            }
        }

        if (tileId == 23 && speed != 0) {
            setVisible(false);
            pauseTimer = 2000;
        }

        if (tileId == 94) {
            ChicagoGame.gameState = 25;
            // Replacing 94 with 41 keeps this branch from firing again.
            level.replaceTile((short) 94, (short) 41);
            finished = true;
            speed = 0;
            // A score of 300100 leaves 199900 time; any score above 400000 gets a flat 25000.
            if (score <= 400000L) {
                timeRemaining = (int) (500000L - score);
            } else {
                timeRemaining = 25000;
            }
            bonusTimer = 4000;
            // The pursuer starts visible and active and the border closes, the state that
            // ChicagoGame.update expects for state 25.
            PursuitAgent pursuit = (PursuitAgent) level.getActor(level.actorCount() - 1);
            pursuit.setVisible(true);
            pursuit.active = true;
            ((ChicagoGame) level).enableBarriers();
            level.formatVersion = 4;
        }

        if (tileId == 99) {
            // State 2 moves to 3 with a full reset and score set to 300100.
            if (ChicagoGame.gameState == 2) {
                ChicagoGame.gameState = 3;
                health = 100;
                setMaxSpeed((short) 6);
                speed = 0;
                score = 300100L;
                finished = false;
                level.formatVersion = 4;
            } else if (ChicagoGame.gameState == 3) {
                // State 3 moves to 4 only if at least one stop is cleared; otherwise nothing
                // changes.
                for (int i = 0; i < ChicagoGame.stopCleared.length; i++) {
                    if (ChicagoGame.stopCleared[i]) {
                        ChicagoGame.gameState = 4;
                        health = 100;
                        setMaxSpeed((short) 6);
                        speed = 0;
                        score = 0L;
                        finished = false;
                        do {
                            // The loop ends only on a value different from currentStop, so
                            // ResourceManager.baseIndex must be at least 2; Math.abs keeps the
                            // result from 0 to baseIndex - 1.
                            ChicagoGame.targetStop = (short) Math.abs(random.nextInt() % ResourceManager.baseIndex);
                        } while (ChicagoGame.targetStop == ChicagoGame.currentStop);
                        if (!ChicagoGame.stopCleared[ChicagoGame.currentStop]) {
                            level.replaceTile((short) 97, (short) 41);
                        }
                        level.formatVersion = 4;
                        break;
                    }
                }
            } else if (ChicagoGame.gameState == 4) {
                // The first stop not yet failed keeps state 4 and ends the loop, so state 5 is
                // reached only when all six stops have failed.
                for (int i = 0; i < ChicagoGame.stopFailed.length; i++) {
                    if (!ChicagoGame.stopFailed[i]) {
                        ChicagoGame.gameState = 4;
                        break;
                    }
                    ChicagoGame.gameState = 5;
                }
                if (ChicagoGame.gameState == 5) {
                    health = 100;
                    speed = 0;
                    setMaxSpeed((short) 6);
                    health = 100;
                    finished = true;
                    level.formatVersion = 4;
                }
            }
        }

        if (tileId == 97) {
            level.replaceTile((short) 97, (short) 41);
            speed = 0;
            ChicagoGame.stopCleared[ChicagoGame.currentStop] = true;
            // the bonus doubles with every cleared stop
            short bonusScale = 1;
            // bonusScale becomes 2 to the number of cleared stops, then halves: the first clear
            // gives 10000, and with three cleared it gives 4 × 10000 = 40000 to both bonus and
            // time.
            for (int i = 0; i < 6; i++) {
                if (ChicagoGame.stopCleared[i]) {
                    bonusScale = (short) (bonusScale * 2);
                }
            }
            bonusScale = (short) (bonusScale / 2);
            bonusPoints += 10000 * bonusScale;
            timeRemaining += 10000 * bonusScale;
            bonusTimer = 4000;
            level.formatVersion = 5;
        }

        if (tileId == 98) {
            PursuitAgent pursuit = (PursuitAgent) level.getActor(level.actorCount() - 1);
            if (!pursuit.isVisible()) {
                speed = 0;
                level.replaceTile((short) 98, (short) 41);
                // This branch runs only while the pursuer is hidden.
                ChicagoGame.stopFailed[ChicagoGame.currentStop] = true;
                int countFailed = 0;
                int i = 0;
                while (i < ChicagoGame.stopFailed.length) {
                    if (!ChicagoGame.stopFailed[i]) {
                        do {
                            // The chosen stop indexes stopFailed, so baseIndex must not exceed its
                            // six entries; the loop repeats until it picks a stop not yet failed,
                            // and randomSide is 0 to 2.
                            ChicagoGame.targetStop = (short) Math.abs(random.nextInt() % ResourceManager.baseIndex);
                            ChicagoGame.randomSide = (short) Math.abs(random.nextInt() % 3);
                        } while (ChicagoGame.stopFailed[ChicagoGame.targetStop]);
                        timeRemaining += 20000;
                        bonusTimer = 4000;
                        level.formatVersion = 5;
                        break;
                    }
                    // Once all six stops have failed, targetStop becomes 6, one past the last
                    // stop, and gameState becomes 45.
                    if (++countFailed == 6) {
                        ChicagoGame.targetStop = 6;
                        ChicagoGame.gameState = 45;
                        level.formatVersion = 4;
                    }
                    i++;
                }
            }
        }

        // In state 5 with targetTimer between 0 and 1000 exclusive, the taxi's 20-pixel box is
        // tested against a 16-pixel box centred on targetX and targetY, once per onCollide call.
        if (ChicagoGame.gameState == 5 && (PursuitAgent.targetTimer > 0 && PursuitAgent.targetTimer < 1000)) {
            short myX = getX();
            short myY = getY();
            short targetX = (short) (PursuitAgent.targetX - 8);
            short targetY = (short) (PursuitAgent.targetY - 8);
            if (myX + 20 > targetX && myY + 20 > targetY && myX < targetX + 16 && myY < targetY + 16) {
                enabled = false;
                takeDamage();
            }
        }
    }

    public final void takeDamage() {
        penaltyTimer = 2000;
        // At speed 6 health drops by 3, and in states 3 and 4 the time drops by 60; at speed 0
        // only penaltyTimer changes.
        health -= Math.abs(speed) / 2;
        if (ChicagoGame.gameState == 3 || ChicagoGame.gameState == 4) {
            timeRemaining -= Math.abs(speed) * 10;
        }
        if (health <= 0) {
            health = 0;
            // A maxSpeed of 0 makes clampSpeed hold speed at 0 on every later step.
            setMaxSpeed((short) 0);
            dead = true;
            finished = true;
        }
    }

    public final void onNoHit(int type, int edge, int x, int y, boolean check) {
        super.onNoHit(type, edge, x, y, check);
        speed = 0;

        short posX = getX();
        short posY = getY();
        // Within 32 pixels of the low-x side lastEdge is 3, low-y 0, high-x 1 and high-y 2 (590
        // and beyond); later checks overwrite earlier ones, so a corner near both low sides gets
        // 0.
        if (posX <= 32) {
            lastEdge = 3;
            ChicagoGame.edgeReached = true;
        }
        if (posY <= 32) {
            lastEdge = 0;
            ChicagoGame.edgeReached = true;
        }
        if (posX >= 590) {
            lastEdge = 1;
            ChicagoGame.edgeReached = true;
        }
        if (posY >= 590) {
            lastEdge = 2;
            ChicagoGame.edgeReached = true;
        }
    }

    public final void advance() {
        speed = (short) (speed + accel);
        targetAngle = (short) (targetAngle + turnRate);
        // A single correction keeps targetAngle in 0 to 359 only while turnRate's magnitude is
        // under 360.
        if (targetAngle >= 360) {
            targetAngle = (short) (targetAngle - 360);
        } else if (targetAngle < 0) {
            targetAngle = (short) (targetAngle + 360);
        }
    }

    public static final void setMaxSpeed(short speed) {
        maxSpeed = speed;
    }

    public final void save(DataOutputStream dos) throws IOException {
        // Only the Sprite state is written here; the static fields such as score and health are
        // saved by SettingsForm.save.
        super.save(dos);
    }

    public final void load(DataInputStream dis) throws IOException {
        super.load(dis);
    }
}
