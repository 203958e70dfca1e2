/*
 * One frame cut from a larger image, kept as ARGB pixels, drawn plainly or scaled, turned by a
 * multiple of 90 degrees and faded by an alpha of 0 (clear) to 15 (opaque).
 */
package core;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IndexedImage {
    private int[] pixels;
    private int width, height;

    /** The frame is the width x height area of the image that starts at (-offsetX, -offsetY). */
    public IndexedImage(Image image, int width, int height, int offsetX, int offsetY, int[] palette) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        image.getRGB(pixels, 0, width, -offsetX, -offsetY, width, height);
    }

    public final void draw(DirectGraphics dg, int x, int y, int angle) {
        drawScaled(dg, x, y, width, height, angle, 15);
    }

    /** x and y are screen positions: the graphics' translation is taken off. */
    public final void drawScaled(DirectGraphics dg, int x, int y, int w, int h, int angle, int alpha) {
        Graphics g = (Graphics) dg;
        draw(g, pixels, width, height, x - g.getTranslateX(), y - g.getTranslateY(), w, h, angle, alpha);
    }

    /** Draws a sw x sh ARGB picture into the w x h box at (x, y), turned and faded. */
    public static void draw(Graphics g, int[] argb, int sw, int sh, int x, int y, int w, int h, int angle, int alpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] out = new int[w * h];
        int turns = ((angle / 90) % 4 + 4) % 4;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // (u, v) is the point of the unturned box, of size tw x th, that lands on (i, j).
                int u = i, v = j, tw = w, th = h;
                if (turns == 1) {
                    u = j; v = w - 1 - i; tw = h; th = w;
                } else if (turns == 2) {
                    u = w - 1 - i; v = h - 1 - j;
                } else if (turns == 3) {
                    u = h - 1 - j; v = i; tw = h; th = w;
                }
                int pixel = argb[(v * sh / th) * sw + u * sw / tw];
                out[j * w + i] = ((pixel >>> 24) * alpha / 15 << 24) | (pixel & 0xffffff);
            }
        }
        g.drawRGB(out, 0, w, x, y, w, h, true);
    }
}
