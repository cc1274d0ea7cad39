package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Boxes and wrapped text in a box. A box is {x, y, w, h}.
 */
public final class Frame {
	// wraps the text to the box, draws it from y + scroll clipped to the box; returns its height.
	// The callers centre it: anchor is TOP | HCENTER.
	public static int drawText(Graphics g, String text, int scroll, short[] box, int anchor, int color, int outline) {
		String[] lines = Draw.wrapText(text, Metrics.font, box[2]);
		int x = box[0] + box[2] / 2;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(box[0], box[1], box[2], box[3]);
		g.setFont(Metrics.font);
		for (int i = 0; i < lines.length; i++) {
			Draw.drawString(g, lines[i], x, box[1] + scroll + i * Metrics.lineHeight, anchor, color, outline);
		}
		g.setClip(cx, cy, cw, ch);
		return lines.length * Metrics.lineHeight;
	}

	// a translucent fill (ARGB) with a one pixel border
	public static void drawBox(Graphics g, short[] box, int argbFill, int border) {
		Draw.fillAlphaRect(g, box[0], box[1], box[2], box[3], argbFill);
		g.setColor(border);
		g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
	}

	public static void fill(Graphics g, short[] box, int color) {
		g.setColor(color);
		g.fillRect(box[0], box[1], box[2], box[3]);
	}
}
