// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: wraps a Graphics in one
// that is also a DirectGraphics, so that fills made with an ARGB colour are blended by its alpha.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    static class Direct extends Graphics implements DirectGraphics {
        final Graphics g;
        int argb = 0xff000000;

        Direct(Graphics g) {
            this.g = g;
        }

        public void setARGBColor(int argbColor) {
            argb = argbColor;
            g.setColor(argbColor & 0xffffff);
        }

        public void setColor(int rgb) {
            setARGBColor(0xff000000 | rgb);
        }

        public void fillRect(int x, int y, int w, int h) {
            if ((argb >>> 24) == 0xff || w <= 0 || h <= 0) {
                g.fillRect(x, y, w, h);
                return;
            }
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            drawRGB(pixels, 0, w, x, y, w, h, true);
        }

        public void drawImage(Image img, int x, int y, int anchor) { g.drawImage(img, x, y, anchor); }
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(img, sx, sy, w, h, t, x, y, a); }
        /** Drawn as an image, which the host clips; the host's own drawRGB refuses pixels off its screen. */
        public void drawRGB(int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
            if (w <= 0 || h <= 0) {
                return;
            }
            int[] pixels = rgb;
            if (off != 0 || scan != w) {
                // Packed into rows of w, the layout that createRGBImage reads.
                pixels = new int[w * h];
                for (int j = 0; j < h; j++) {
                    System.arraycopy(rgb, off + j * scan, pixels, j * w, w);
                }
            }
            g.drawImage(Image.createRGBImage(pixels, w, h, alpha), x, y, Graphics.TOP | Graphics.LEFT);
        }
        public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void drawString(String s, int x, int y, int anchor) { g.drawString(s, x, y, anchor); }
        public void setFont(Font font) { g.setFont(font); }
        public Font getFont() { return g.getFont(); }
        public int getColor() { return g.getColor(); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public void translate(int x, int y) { g.translate(x, y); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
    }
}
