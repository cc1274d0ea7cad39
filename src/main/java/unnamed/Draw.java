package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and arithmetic helpers: images from the jar, text, numbers from glyph strips, angles
 * in degrees (0 is +x, 90 is +y, down) and rectangles as {x0, y0, x1, y1}.
 */
public final class Draw {
	private static final Random random = new Random();
	private static final String glyphs = "0123456789/+-";
	private static Hashtable tiles = new Hashtable();

	public static Image loadImage(String name) {
		try {
			return Image.createImage("/img/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	public static int random(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	// breaks at spaces (or inside a word longer than the width) and at '\n'
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		int start = 0;
		int space = -1;
		for (int i = 0; i <= text.length(); i++) {
			if ((i == text.length()) || (text.charAt(i) == '\n')) {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				space = -1;
			} else if (font.substringWidth(text, start, i - start + 1) > width && i > start) {
				int end = space > start ? space : i;
				lines.addElement(text.substring(start, end));
				start = space > start ? space + 1 : i;
				space = -1;
				i = start - 1;
			} else if (text.charAt(i) == ' ') {
				space = i;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// CLDC has no atan2: the nearest whole degree is the one whose direction best matches
	public static int angle(int dx, int dy) {
		int best = 0;
		double bestDot = -Double.MAX_VALUE;
		for (int a = 0; a < 360; a++) {
			double r = Math.toRadians(a);
			double dot = dx * Math.cos(r) + dy * Math.sin(r);
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static int stepX(int dist, int angle) {
		return (int)(dist * Math.cos(Math.toRadians(angle)));
	}

	public static int stepY(int dist, int angle) {
		return (int)(dist * Math.sin(Math.toRadians(angle)));
	}

	public static int distance(int dx, int dy) {
		return (int)Math.sqrt((double)dx * dx + (double)dy * dy);
	}

	public static boolean intersects(short[] a, short[] b) {
		return (a[0] <= b[2]) && (b[0] <= a[2]) && (a[1] <= b[3]) && (b[1] <= a[3]);
	}

	// glyphs cut from a strip of equal cells in the order of "glyphs"; the callers anchor at the
	// top or bottom, left or centre
	public static void drawNumber(Graphics g, Image strip, String text, int x, int y, int anchor, int cells) {
		int w = strip.getWidth() / cells;
		int h = strip.getHeight();
		x -= (anchor & Graphics.HCENTER) != 0 ? text.length() * w / 2 : 0;
		y -= (anchor & Graphics.BOTTOM) != 0 ? h : 0;
		for (int i = 0; i < text.length(); i++) {
			g.drawRegion(strip, glyphs.indexOf(text.charAt(i)) * w, 0, w, h, 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	// outline -1 draws no outline
	public static void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		if (outline != -1) {
			g.setColor(outline);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x, y + 1, anchor);
			g.drawString(s, x, y - 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	// centred in the box and clipped to it
	public static void drawStringInBox(Graphics g, String s, int x, int y, int w, int h, int color, int outline) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		drawString(g, s, x + w / 2, y, Graphics.TOP | Graphics.HCENTER, color, outline);
		g.setClip(cx, cy, cw, ch);
	}

	public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) {
		for (int i = 0; i < lines.length; i++) {
			drawString(GameScreen.screenGraphics, lines[i], x, y + i * Metrics.lineHeight, anchor, color, outline);
		}
	}

	// a box centred on the screen with the text and, under it, the soft-key labels (null: none)
	public static void drawPrompt(Graphics g, String text, String left, String right, int color, int outline) {
		g.setFont(Metrics.font);
		String[] lines = wrapText(text, Metrics.font, 108);
		int keys = (left != null) || (right != null) ? Metrics.lineHeight : 0;
		short[] box = new short[] {4, 0, 120, (short)(lines.length * Metrics.lineHeight + keys + 12)};
		box[1] = (short)(80 - box[3] / 2);
		Frame.drawBox(g, box, Panel.defaultColor, color);
		for (int i = 0; i < lines.length; i++) {
			drawString(g, lines[i], 64, box[1] + 6 + i * Metrics.lineHeight, Graphics.TOP | Graphics.HCENTER, color, outline);
		}
		int by = box[1] + box[3] - 4;
		if (left != null) {
			drawString(g, left, 8, by, Graphics.BOTTOM | Graphics.LEFT, color, outline);
		}
		if (right != null) {
			drawString(g, right, 120, by, Graphics.BOTTOM | Graphics.RIGHT, color, outline);
		}
	}

	// a translucent fill: the alpha byte of argb sets the opacity. It tiles a small image of the
	// colour, because drawing an image blends while drawRGB may replace the pixels.
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
		Integer key = new Integer(argb);
		Image tile = (Image)tiles.get(key);
		if (tile == null) {
			int[] rgb = new int[32 * 32];
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] = argb;
			}
			tile = Image.createRGBImage(rgb, 32, 32, true);
			tiles.put(key, tile);
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += 32) {
			for (int tx = x; tx < x + w; tx += 32) {
				g.drawImage(tile, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}
}
