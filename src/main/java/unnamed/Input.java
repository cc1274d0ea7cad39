package unnamed;

/**
 * Key state. keys holds the bits of the keys held down; a press is latched until the next
 * frame, so a key pressed and released between two frames still counts once.
 */
public final class Input {
	public static int keys;
	// bits that went down since the last update, and those that went down before it
	private static int latched;
	private static int edges;
	// the value last given to setKeys; bits of keys beyond it were set by the game itself
	private static int last;

	public static int mapKey(int keyCode) {
		switch (keyCode) {
		case -1:
		case '2':
			return 1;
		case -2:
		case '8':
			return 2;
		case -3:
		case '4':
			return 4;
		case -4:
		case '6':
			return 8;
		case -5:
		case '5':
			return 0x4000;
		case -6:
			return 0x1000;
		case -7:
			return 0x2000;
		}
		return 0;
	}

	public static synchronized void setKeys(int value) {
		latched |= value & ~last;
		last = value;
		keys = value;
	}

	public static synchronized void update() {
		edges = latched;
		latched = 0;
	}

	public static boolean pressed(int mask) {
		return ((edges | (keys & ~last)) & mask) != 0;
	}

	public static boolean anyPressed() {
		return (edges | (keys & ~last)) != 0;
	}

	public static synchronized void clear() {
		keys = 0;
		last = 0;
		latched = 0;
		edges = 0;
	}
}
