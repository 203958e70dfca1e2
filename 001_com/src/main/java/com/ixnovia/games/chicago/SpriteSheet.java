/*
 * Small HUD sprites: a picture of palette indices (readShorts) and colour sets (readBytes), each
 * set a palette of RGB byte triples whose index 0 is clear, so one picture shows as several frames.
 */
package com.ixnovia.games.chicago;

import com.nokia.mid.ui.DirectGraphics;

import core.IndexedImage;
import core.ShortArrayIo;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet {
    public static short[] readShorts(DataInputStream dis) throws IOException {
        return ShortArrayIo.readShorts(dis, false);
    }

    public static byte[][] readBytes(DataInputStream dis) throws IOException {
        byte[][] sets = new byte[dis.readShort()][];
        for (int i = 0; i < sets.length; i++) {
            sets[i] = new byte[dis.readShort()];
            dis.readFully(sets[i]);
        }
        return sets;
    }

    public static void draw(DirectGraphics dg, int x, int y, int w, int h, short[] data, byte[] colors, int angle) {
        draw(dg, x, y, w, h, data, colors, angle, w, h, (short) 15);
    }

    public static void draw(DirectGraphics dg, int x, int y, int w, int h, short[] data, byte[] colors, int angle, short alpha) {
        draw(dg, x, y, w, h, data, colors, angle, w, h, alpha);
    }

    /** Draws the w x h picture into a dw x dh box, turned by angle and faded by alpha (0..15). */
    public static void draw(DirectGraphics dg, int x, int y, int w, int h, short[] data, byte[] colors, int angle,
            int dw, int dh, short alpha) {
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = data[i] * 3;
            if (data[i] > 0) {
                argb[i] = 0xff000000 | (colors[c] & 0xff) << 16 | (colors[c + 1] & 0xff) << 8 | (colors[c + 2] & 0xff);
            }
        }
        IndexedImage.draw((Graphics) dg, argb, w, h, x, y, dw, dh, angle, alpha);
    }
}
