/*
 * Draws either one sprite's current frame or a whole grid of tiles, depending on which constructor
 * built the object. Frames come from loadFrames, which decodes an image resource once, cuts it
 * into equal cells and caches the result per resource index. In grid mode, paint draws only the
 * cells that overlap the clip. In sprite mode, it takes the frame and rotation for the sprite's
 * current action from frameTable and overlays the sprite's text.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import core.GameMidlet;
import core.IndexedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledSprite {
	public short x;
	public short y;
	/**
	 * Size of one frame in sprite mode; in grid mode, the whole grid's size in pixels.
	 */
	public short cellWidth;
	public short cellHeight;
	protected IndexedImage[] frames;
	DirectGraphics directGraphics;
	/**
	 * Tile size in grid mode, used as the stride when painting.
	 */
	private short stepX;
	private short stepY;
	public int color = 0xff0000;
	private Sprite sprite;
	short[][] cells;
	/**
	 * Each value in cells indexes tileIndices, and that result minus one is a frame index, so a
	 * result of 0 draws nothing.
	 */
	short[] tileIndices;
	// For each action: the frame to draw and its rotation in degrees
	public static final int[][] frameTable = { { 0, 180 }, { 1, 180 },
			{ 2, 180 }, { 3, 180 }, { 4, 180 }, { 5, 180 }, { 0, 270 },
			{ 1, 270 }, { 2, 270 }, { 3, 270 }, { 4, 270 }, { 5, 270 },
			{ 0, 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 0 },
			{ 0, 90 }, { 1, 90 }, { 2, 90 }, { 3, 90 }, { 4, 90 }, { 5, 90 },
			{ 6, 180 }, { 7, 180 }, { 8, 180 }, { 9, 180 }, { 10, 180 },
			{ 11, 180 }, { 6, 270 }, { 7, 270 }, { 8, 270 }, { 9, 270 },
			{ 10, 270 }, { 11, 270 }, { 6, 0 }, { 7, 0 }, { 8, 0 }, { 9, 0 },
			{ 10, 0 }, { 11, 0 }, { 6, 90 }, { 7, 90 }, { 8, 90 }, { 9, 90 },
			{ 10, 90 }, { 11, 90 } };
	// Frames cut from each image resource, loaded once
	static IndexedImage[][] frameCache;

	public TiledSprite(Sprite sprite, GameMidlet midlet, short frameSet,
			short width, short height) {
		this.sprite = sprite;
		cellWidth = width;
		cellHeight = height;
		frames = loadFrames(midlet, frameSet, width, height);
	}

	public TiledSprite(short[][] cells, short[] indices, GameMidlet midlet,
			short frameSet, short width, short height) {
		this.cells = cells;
		tileIndices = indices;
		// Every row is assumed to be as long as row 0, because the width is taken from it.
		cellWidth = (short) (cells[0].length * width);
		cellHeight = (short) (cells.length * height);
		frames = loadFrames(midlet, frameSet, width, height);
		stepX = width;
		stepY = height;
	}

	public final int frameIndexAt(int col, int row) {
		return tileIndices[cells[row][col]];
	}

	public final void setPosition(short x, short y) {
		this.x = x;
		this.y = y;
	}

	public final int getScreenX() {
		return x + sprite.getX();
	}

	public final int getScreenY() {
		return y + sprite.getY();
	}

	public final void paint(Graphics g) {
		// Taken from each paint's Graphics: the host hands paint a new one every time.
		directGraphics = DirectUtils.getDirectGraphics(g);
		if (cells != null) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			// Only draw the cells that fall inside the clip rectangle
			int startX = 0;
			int beginX = x;
			// Whole columns left of the clip are skipped only when the grid starts more than one
			// tile before it; e.g. x 0, clipX 100 and stepX 16 give startX 6 and beginX 96. countX
			// then covers the clip width plus one tile, capped to the columns that remain: clipW
			// 176 gives 195 / 16 = 12.
			if (beginX < clipX - stepX) {
				startX = (clipX - beginX) / stepX;
				beginX += startX * stepX;
			}
			int countX = 0;
			if (cells[0].length > startX) {
				int endX = clipW + stepX - 1;
				countX = endX - beginX + clipX;
				countX = Math.min(countX / stepX, cells[0].length - startX);
			}
			int startY = 0;
			int beginY = y;
			if (beginY < clipY - stepY) {
				startY = (clipY - beginY) / stepY;
				beginY += startY * stepY;
			}
			int countY = 0;
			if (cells.length > startY) {
				int endY = clipH + stepY - 1;
				countY = endY - beginY + clipY;
				countY = Math.min(countY / stepY, cells.length - startY);
			}
			int translateX = g.getTranslateX();
			int translateY = g.getTranslateY();
			for (int row = startY, posY = beginY, i = 0; i < countY; ++row, posY += stepY, ++i) {
				for (int col = startX, posX = beginX, j = 0; j < countX; ++col, posX += stepX, ++j) {
					int index = frameIndexAt(col, row) - 1;
					if (index >= 0) {
						frames[index].draw(directGraphics,
								posX + translateX, posY + translateY, 0);
					}
				}
			}
		} else {
			if (!sprite.isVisible()) {
				return;
			}
			int screenX = getScreenX();
			int screenY = getScreenY();
			short act = sprite.getCurrentAction();
			int tX = g.getTranslateX();
			int tY = g.getTranslateY();
			short frameSet = sprite.getFrameSetIndex();
			// Only frame sets 0 and 3 are drawn with the table's rotation; the others always use
			// rotation 0.
			if (frameSet == 0 || frameSet == 3) {
				frames[frameTable[act][0]].drawScaled(directGraphics, screenX + tX, screenY + tY, cellWidth,
						cellHeight, frameTable[act][1], 15);
			} else {
				frames[frameTable[act][0]].drawScaled(directGraphics, screenX + tX, screenY + tY, cellWidth,
						cellHeight, 0, 15);
			}
			String label = sprite.text;
			if (label != null) {
				// The label is drawn at the sprite's screen position without the translation that
				// is added for the image.
				g.setColor(color);
				g.drawString(label, screenX, screenY, Graphics.LEFT
						| Graphics.BASELINE);
			}
		}
	}

	public static final IndexedImage[] loadFrames(GameMidlet midlet,
			int baseIndex, int cellWidth, int cellHeight) {
		// The cache is sized once to the resource count. A frame set is cut on its first request,
		// and later calls return that same array whatever cell size they pass.
		if (frameCache == null) {
			frameCache = new IndexedImage[ResourceManager.getCount()][];
		}
		IndexedImage[] anim = frameCache[baseIndex];
		if (anim == null) {
			byte[] buffer = ResourceManager.loadBaseEntry(baseIndex);
			Image image = Image.createImage(buffer, 0, buffer.length);
			// Pixels beyond the last whole cell are ignored; e.g. a 100-pixel width with 16-pixel
			// cells yields 6 columns. Cells are stored row by row, and each takes the negated
			// origin of its cell as its offset.
			int columns = image.getWidth() / cellWidth;
			int rows = image.getHeight() / cellHeight;
			int frames = columns * rows;
			anim = new IndexedImage[frames];
			midlet.reportProgress(0, frames);
			for (int y = 0, row = 0, index = 0; row < rows; y += cellHeight, ++row) {
				for (int x = 0, col = 0; col < columns; x += cellWidth, ++col, ++index) {
					anim[index] = new IndexedImage(image, cellWidth, cellHeight, -x, -y,
							null);
					midlet.reportProgress(index, frames);
				}
			}
			frameCache[baseIndex] = anim;
			buffer = null;
			System.gc();
		}
		return anim;
	}
}
