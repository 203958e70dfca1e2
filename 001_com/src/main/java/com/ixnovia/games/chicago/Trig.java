/*
 * Sine and cosine of an angle in degrees, scaled by 1000 (sin(90) is 1000).
 */
package com.ixnovia.games.chicago;

public final class Trig {
    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 1000 + 0.5);
    }

    public static int cos(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 1000 + 0.5);
    }
}
