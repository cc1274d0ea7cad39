package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What floats over the map: damage numbers that rise for a moment at a map position, then go.
 */
public final class Overlay {
	private static final int MAX = 8;
	private static final int LIFE = 15;
	private static int[] xs = new int[MAX];
	private static int[] ys = new int[MAX];
	private static int[] values = new int[MAX];
	// frames left; 0 = free
	private static int[] ages = new int[MAX];
	private static int next;

	// x, y in map pixels; the oldest number gives way when all are in use
	public static void add(int x, int y, int value) {
		xs[next] = x;
		ys[next] = y;
		values[next] = value;
		ages[next] = LIFE;
		next = (next + 1) % MAX;
	}

	public static void draw(Graphics g) {
		for (int i = 0; i < MAX; i++) {
			if (ages[i] > 0) {
				Draw.drawNumber(g, GameScreen.numImages[0], String.valueOf(values[i]), xs[i] - Camera.x,
						ys[i] - Camera.y - (LIFE - ages[i]), Graphics.BOTTOM | Graphics.HCENTER, 16);
				ages[i]--;
			}
		}
	}

	public static void clear() {
		for (int i = 0; i < MAX; i++) {
			ages[i] = 0;
		}
	}
}
