/*
 * Keeps a high score table in descending order, sized to as many rows as fit on screen. It draws
 * the table as a canvas and persists it as a count followed by score and name pairs. update
 * inserts a score in order and sets selected, the row that paint draws inverted. Any key returns
 * to the main menu.
 */
package com.ixnovia.games.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScores
        extends DeviceCanvas
        implements Persistent {

    public static final String HIGH_SCORES_TITLE = "high_scores.title";
    public static final String HIGH_SCORES_IMG = "high_scores.img";
    private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Packed RGB values for setColor. They are public and mutable, so a change affects every
     * table.
     */
    public static int BG = 16777215;
    public static int FG = 0;
    private long[] scores;
    private String[] names;
    private int count;
    private String title;
    private Image image;
    private int width;
    private int height;
    private int lineHeight;
    private int maxEntries;
    public int selected = -1;

    public HighScores(GameOKMIDlet midlet) {
        super(midlet);
        title = midlet.getString(HIGH_SCORES_TITLE);
        image = midlet.getImageByKey(HIGH_SCORES_IMG);
        width = getWidth();
        height = getHeight();
        lineHeight = FONT.getHeight();
        // Header height matches what paint draws: a title line if present, then either the image
        // height plus one or two for the rule.
        int top = 0;
        if (title != null) {
            top = lineHeight;
        }
        if (image != null) {
            top += image.getHeight() + 1;
        } else {
            top += 2;
        }
        // As many entries as fit below the header
        maxEntries = (height - top) / lineHeight;
        // For example, height 208, line height 16, a title and no image give top 18, and (208 -
        // 18) / 16 = 11 slots.
        scores = new long[maxEntries];
        names = new String[maxEntries];
    }

    public void save(DataOutputStream ds)
            throws IOException {
        ds.writeInt(count);
        for (int i = 0; i < count; i++) {
            ds.writeLong(scores[i]);
            ds.writeUTF(names[i]);
        }
    }

    public void load(DataInputStream dis)
            throws IOException {
        // Stored entries beyond capacity are left unread, so a smaller screen keeps only the top
        // ones.
        count = Math.min(dis.readInt(), maxEntries);
        for (int i = 0; i < count; i++) {
            scores[i] = dis.readLong();
            names[i] = dis.readUTF();
        }
    }

    protected void paint(Graphics g) {
        g.setFont(FONT);
        g.setColor(BG);
        g.fillRect(0, 0, width, height);
        g.setColor(FG);
        int top = 0;
        if (title != null) {
            g.drawString(title, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            top += lineHeight;
        }
        if (image != null) {
            g.drawImage(image, 0, top, Graphics.TOP | Graphics.LEFT);
            top += image.getHeight() + 1;
        } else {
            g.drawLine(5, top, width - 5, top);
            top += 2;
        }
        for (int i = 0; i < count; i++) {
            g.setColor(FG);
            if (i == selected) {
                g.fillRect(5, top, width - 10, lineHeight);
                g.setColor(BG);
            }
            g.drawString("" + (i + 1) + ".", 5, top, Graphics.TOP | Graphics.LEFT);
            g.drawString(names[i], width - 5, top, Graphics.TOP | Graphics.RIGHT);
            top += lineHeight;
        }
    }

    protected void keyPressed(int keyCode) {
        super.midlet.showMainMenu();
    }

    public void update(long score, String name) {
        // When the table is full, a score below the last entry is not stored and only clears the
        // highlight. An equal or higher score replaces the bottom entry.
        if (count < maxEntries) {
            count += 1;
        } else if (score < scores[maxEntries - 1]) {
            selected = -1;
            repaint();
            return;
        }
        // Shift lower scores down to make room for the new entry
        int i;
        // Lower scores move down one place, and ties stop the shift, so a new tie lands after
        // older ones. For example, scores 50, 30, 10 updated with 40 become 50, 40, 30, 10 with
        // selected 1.
        for (i = count - 1; (i > 0) && (scores[i - 1] < score); i--) {
            scores[i] = scores[i - 1];
            names[i] = names[i - 1];
        }
        scores[i] = score;
        names[i] = name;
        selected = i;
        repaint();
    }
}
