package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Windows that open and close with an animation, and the layers drawn over the play screen.
 * A window unrolls from its middle over anim frames; closing rolls it up, then it is gone.
 */
public final class Panel {
	public static int mainPanel, infoPanel, promptPanel;
	public static boolean opened = true;
	public static int animPhase;
	public static int defaultColor = 0xC0102848;
	public static int flashTime, flashCount;
	public static boolean stepSlow;

	private static final int MAX = 8;
	// a slot is free while its handle is 0
	private static int[] handles = new int[MAX];
	private static short[][] rects = new short[MAX][];
	private static int[] styles = new int[MAX];
	private static int[] fills = new int[MAX];
	private static int[] frames = new int[MAX];
	private static int[] progress = new int[MAX];
	private static boolean[] closing = new boolean[MAX];
	private static int lastHandle;
	private static short[] box = new short[4];

	public static int open(int x, int y, int w, int h, int style, int color, int anim) {
		for (int i = 0; i < MAX; i++) {
			if (handles[i] == 0) {
				handles[i] = ++lastHandle;
				rects[i] = new short[] {(short)x, (short)y, (short)w, (short)h};
				styles[i] = style;
				fills[i] = color;
				frames[i] = anim;
				progress[i] = 0;
				closing[i] = false;
				opened = false;
				return handles[i];
			}
		}
		return 0;
	}

	private static int find(int h) {
		for (int i = 0; i < MAX; i++) {
			if (handles[i] == h) {
				return i;
			}
		}
		return -1;
	}

	public static void close(int h) {
		int i = find(h);
		if (i >= 0) {
			closing[i] = true;
		}
	}

	public static void remove(int h) {
		int i = find(h);
		if (i >= 0) {
			handles[i] = 0;
			rects[i] = null;
		}
	}

	public static void removeAll() {
		for (int i = 0; i < MAX; i++) {
			handles[i] = 0;
			rects[i] = null;
		}
		opened = true;
	}

	public static void reset() {
		removeAll();
		flashTime = 0;
		flashCount = 0;
		animPhase = 0;
	}

	public static int nextAnimPhase() {
		return (animPhase + 1) & 0xFFFF;
	}

	// advances the animations; opened is true once no window is still opening
	public static void update() {
		boolean all = true;
		for (int i = 0; i < MAX; i++) {
			if (handles[i] == 0) {
				continue;
			}
			if (closing[i]) {
				if (--progress[i] <= 0) {
					remove(handles[i]);
				}
			} else if (progress[i] < frames[i]) {
				all = ++progress[i] >= frames[i] && all;
			}
		}
		opened = all;
	}

	// play screen layers: under the actors, the windows, and over all
	public static void drawBelow(Graphics g) {
		g.setClip(0, 0, 128, 160);
	}

	public static void drawWindows(Graphics g) {
		g.setClip(0, 0, 128, 160);
		for (int i = 0; i < MAX; i++) {
			if (handles[i] == 0) {
				continue;
			}
			short[] r = rects[i];
			int h = r[3] * progress[i] / frames[i];
			box[0] = r[0];
			box[1] = (short)(r[1] + (r[3] - h) / 2);
			box[2] = r[2];
			box[3] = (short)h;
			if (h > 0) {
				Frame.drawBox(g, box, fills[i], Metrics.colors[styles[i]]);
			}
		}
	}

	// the hurt flash: flashCount red flashes of flashTime frames each, one clear frame between
	public static void drawAbove(Graphics g) {
		if (flashCount > 0) {
			if (flashTime > 0) {
				Draw.fillAlphaRect(g, 0, 0, 128, 160, 0x80FF0000);
				flashTime--;
			} else if (--flashCount > 0) {
				flashTime = 3;
			}
		}
	}

	public static void drawMenu(Graphics g) {
		update();
		drawWindows(g);
	}
}
