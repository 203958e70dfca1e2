/*
 * Runs the city level: it keeps the static game state that Taxi, SettingsForm and the pursuer read
 * and write, and checks each frame how the taxi and its pursuer relate. update measures the
 * squared distance between the taxi (actor 0) and the PursuitAgent (the last actor). From that
 * distance it hides, wakes or scores the pursuer, and in state 25 it switches bonusMode and the
 * border barriers. checkCollisions pauses any sprite the taxi touches and sends the hit to
 * onTaxiHit. enableBarriers and disableBarriers rewrite the edge tiles of the shared tiles grid
 * and record the result in barriersActive.
 */
package com.ixnovia.games.chicago;

import game.Level;
import game.Sprite;

import java.util.Hashtable;

public class ChicagoGame extends Level {

    public static final String[] stopNames = {
            "LINCOLNWOOD", "LAKE VIEW", "CICERO", "LOOP", "ENGLEWOOD", "SOUTH SHORE"
    };

    /**
     * Six rows of four, one row per entry of stopNames; each value is another stop's index into
     * stopNames, and -1 marks a slot with no link, so row 0 links only to stops 1 and 2.
     */
    public static final short[][] stopLinks = {
            {-1, 1, 2, -1},
            {-1, -1, 3, 0},
            {0, 3, 4, -1},
            {1, -1, 5, 2},
            {2, 5, -1, -1},
            {3, -1, -1, 4}
    };

    public static final short[][] stopCoordsA = {
            {17, 20}, {20, 3}, {17, 29}, {21, 28}, {6, 5}, {34, 15}
    };

    public static final short[][] stopCoordsB = {
            {11, 10}, {19, 36}, {21, 3}, {7, 2}, {28, 19}, {30, 35}
    };

    public static final short[][] routeLineA = {{494, 448}, {92, 478}, {46, 316}, {192, 222}};
    public static final short[][] routeLineB = {{334, 256}, {508, 448}, {110, 524}, {512, 110}};
    public static final short[][] routeLineC = {{478, 576}, {508, 176}, {110, 140}, {208, 366}};
    public static final short[][] routeLineD = {{334, 512}, {108, 352}, {398, 220}, {576, 446}};
    public static final short[][] routeLineE = {{110, 560}, {348, 64}, {206, 252}, {528, 286}};
    public static final short[][] routeLineF = {{414, 464}, {44, 480}, {46, 108}, {400, 174}};

    public static final short[][] zoneA = {{10, 23}, {24, 33}, {18, 14}};
    public static final short[][] zoneB = {{7, 13}, {27, 17}, {32, 12}};
    public static final short[][] zoneC = {{36, 18}, {8, 3}, {11, 22}};
    public static final short[][] zoneD = {{23, 32}, {37, 11}, {30, 13}};
    public static final short[][] zoneE = {{10, 23}, {34, 22}, {3, 10}};
    public static final short[][] zoneF = {{2, 11}, {8, 35}, {37, 5}};

    public static final short[][] districtA = {{9, 26}, {32, 3}, {25, 30}};
    public static final short[][] districtB = {{2, 22}, {20, 17}, {9, 7}};
    public static final short[][] districtC = {{29, 7}, {16, 9}, {28, 34}};
    public static final short[][] districtD = {{14, 34}, {3, 3}, {34, 14}};
    public static final short[][] districtE = {{18, 7}, {4, 28}, {34, 28}};
    public static final short[][] districtF = {{6, 32}, {27, 15}, {7, 7}};

    public static short gameState;
    public static short currentStop;
    public static short targetStop;
    public static boolean bonusMode = false;
    public static boolean barriersActive = false;
    public static short stageTime;
    public static short stageIndex;
    public static boolean edgeReached;
    public static short extraBonus;
    public static short randomSide;

    public static boolean[] stopCleared = {false, false, false, false, false, false};
    public static boolean[] stopFailed = {false, false, false, false, false, false};

    /**
     * Each of these three tables maps Integer keys 0 to 5 to one of the six matching arrays in A
     * to F order, filled once in the static block below; lookups must use Integer keys as well.
     */
    public static Hashtable routeTablesA = new Hashtable();
    public static Hashtable routeTablesB = new Hashtable();
    public static Hashtable routeTablesC = new Hashtable();

    public static final short[] stopDelays;
    public static final short[] stopAngles;

    public static int rewardTicks;

    static {
        // index counts up with each put, so routeLineA gets key 0 and routeLineF key 5; it is
        // reset to 0 before each table.
        int index = 0;
        routeTablesA.put(new Integer(index++), routeLineA);
        routeTablesA.put(new Integer(index++), routeLineB);
        routeTablesA.put(new Integer(index++), routeLineC);
        routeTablesA.put(new Integer(index++), routeLineD);
        routeTablesA.put(new Integer(index++), routeLineE);
        routeTablesA.put(new Integer(index++), routeLineF);

        index = 0;
        routeTablesB.put(new Integer(index++), zoneA);
        routeTablesB.put(new Integer(index++), zoneB);
        routeTablesB.put(new Integer(index++), zoneC);
        routeTablesB.put(new Integer(index++), zoneD);
        routeTablesB.put(new Integer(index++), zoneE);
        routeTablesB.put(new Integer(index++), zoneF);

        index = 0;
        routeTablesC.put(new Integer(index++), districtA);
        routeTablesC.put(new Integer(index++), districtB);
        routeTablesC.put(new Integer(index++), districtC);
        routeTablesC.put(new Integer(index++), districtD);
        routeTablesC.put(new Integer(index++), districtE);
        routeTablesC.put(new Integer(index++), districtF);

        // Both arrays have six entries, the same count as stopNames.
        stopDelays = new short[]{12, 0, 12, 0, 12, 6};
        stopAngles = new short[]{180, 0, 180, 0, 180, 90};
    }

    public final void update() {
        super.update();
        // Actor 0 must be the Taxi and the last actor the PursuitAgent; either cast throws
        // ClassCastException otherwise.
        PursuitAgent pursuit = (PursuitAgent) getActor(actorCount() - 1);
        Taxi taxi = (Taxi) getActor(0);

        // Squared, so 40000 means 200 pixels, 25000 about 158 and 2000 about 45.
        int distance = distance(taxi, pursuit);

        // A visible pursuer outside state 5 is hidden once 200 pixels or more away, except in
        // state 25, where that distance instead sets bonusMode and reopens the border.
        if (pursuit.isVisible() && gameState != 5) {
            if (40000 <= distance) {
                if (gameState == 25) {
                    bonusMode = true;
                    disableBarriers();
                } else {
                    pursuit.setVisible(false);
                }

                rewardTicks = 0;
            } else {
                // Back within 200 pixels in state 25, bonusMode is cleared and the border closes
                // again; enableBarriers leaves tiles already set to 95 or 96 alone, so repeating
                // it every frame changes nothing further.
                if (gameState == 25) {
                    bonusMode = false;
                    enableBarriers();
                }

                // the closer the pursuer, the smaller the reward
                if (40000 - distance <= 2500) {
                    // With distance 38000 the margin is 2000, giving 5; at 32000 the margin is
                    // 8000, giving 10; at 10000 the margin is 30000, giving 15.
                    rewardTicks = 5;
                } else if (40000 - distance <= 10000) {
                    rewardTicks = 10;
                } else {
                    rewardTicks = 15;
                }
            }
        } else {
            // A hidden pursuer, or any pursuer in state 5, wakes only within about 158 pixels and
            // only while PursuitAgent.healthPercent is positive.
            if (!pursuit.active && PursuitAgent.healthPercent > 0 && distance < 25000) {
                pursuit.active = true;
            }

            // Contact means under about 45 pixels, and only a visible pursuer counts; the result
            // of collidesWith is not used here.
            if (pursuit.active && distance < 2000 && pursuit.isVisible()) {
                pursuit.collidesWith(taxi);
            }
        }
    }

    // squared distance between the taxi and the pursuer
    public final int distance(Taxi taxi, PursuitAgent pursuit) {
        // Comparing squares avoids a square root; the differences come from short coordinates, so
        // each square fits in an int.
        return Math.abs((taxi.getX() - pursuit.getX()) * (taxi.getX() - pursuit.getX()))
                + Math.abs((taxi.getY() - pursuit.getY()) * (taxi.getY() - pursuit.getY()));
    }

    public final void checkCollisions() {
        Taxi taxi = (Taxi) getActor(0);
        int count = actorCount();

        // Starts at 1 to skip the taxi itself; the pursuer, as the last actor, is included. Hidden
        // sprites are skipped and keep whatever pause state they had.
        for (int i = 1; i < count; i++) {
            Sprite sprite = getActor(i);
            if (!sprite.isVisible()) {
                continue;
            }

            if (taxi.collidesWith(sprite)) {
                // An overlapping sprite is paused, and onTaxiHit runs again on every frame the
                // overlap lasts, so the damage repeats; once they separate, the sprite is
                // unpaused.
                sprite.setPaused(true);
                onTaxiHit(taxi, sprite);
            } else {
                sprite.setPaused(false);
            }
        }
    }

    public final void onTaxiHit(Taxi taxi, Sprite sprite) {
        // takeDamage reads Taxi.speed, so it must run before speed is zeroed: a hit at speed 6
        // costs 3 health, but after zeroing it would cost none.
        taxi.takeDamage();
        Taxi.speed = 0;

        // In state 4 any collision also reveals and starts a hidden pursuer.
        if (gameState == 4) {
            PursuitAgent pursuit = (PursuitAgent) getActor(actorCount() - 1);
            if (!pursuit.isVisible()) {
                pursuit.setVisible(true);
                pursuit.active = true;
            }
        }
    }

    // closes the map border tiles so the taxi cannot leave
    public final void enableBarriers() {
        // Top and bottom rows turn tiles 4 to 6 and 41 to 42 into 95; the row loop below turns 2,
        // 5, 8, 41 and 42 on the left and right columns into 96. The loops use tiles[0].length and
        // tiles.length but index with width - 1 and height - 1, so those must match the grid.
        for (int col = 0; col < tiles[0].length; col++) {
            if ((tiles[0][col] >= 4 && tiles[0][col] <= 6) || (tiles[0][col] >= 41 && tiles[0][col] <= 42)) {
                tiles[0][col] = 95;
            }
            if ((tiles[height - 1][col] >= 4 && tiles[height - 1][col] <= 6) || (tiles[height - 1][col] >= 41 && tiles[height - 1][col] <= 42)) {
                tiles[height - 1][col] = 95;
            }
        }

        for (int row = 0; row < tiles.length; row++) {
            if (tiles[row][0] == 2 || tiles[row][0] == 5 || tiles[row][0] == 8 || tiles[row][0] == 41 || tiles[row][0] == 42) {
                tiles[row][0] = 96;
            }
            if (tiles[row][width - 1] == 2 || tiles[row][width - 1] == 5 || tiles[row][width - 1] == 8 || tiles[row][width - 1] == 41 || tiles[row][width - 1] == 42) {
                tiles[row][width - 1] = 96;
            }
        }

        // barriersActive records which of the two border methods ran last.
        barriersActive = true;
    }

    // reopens the map border tiles
    public final void disableBarriers() {
        // Any top or bottom tile of 95 or more, and any 96 in the side columns, becomes 41,
        // whatever value it held before enableBarriers.
        for (int col = 0; col < tiles[0].length; col++) {
            if (tiles[0][col] >= 95) {
                tiles[0][col] = 41;
            }
            if (tiles[height - 1][col] >= 95) {
                tiles[height - 1][col] = 41;
            }
        }

        for (int row = 0; row < tiles.length; row++) {
            if (tiles[row][0] == 96) {
                tiles[row][0] = 41;
            }
            if (tiles[row][width - 1] == 96) {
                tiles[row][width - 1] = 41;
            }
        }

        barriersActive = false;
    }
}
