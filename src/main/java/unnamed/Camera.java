package unnamed;

/**
 * The view: its top-left corner in map pixels, clamped to the map, and the point it follows.
 */
public class Camera {
	public static int x;
	public static int y;
	public static short[] bounds = new short[4];
	public static int targetX;
	public static int targetY;
	public static Actor target;
	/**
	 * Written by GameScreen, always false: the view is never locked.
	 */
	public static boolean locked;

	/**
	 * Centres the view on a map point, which becomes the point followed.
	 */
	public static void moveTo(int cx, int cy) {
		targetX = cx;
		targetY = cy;
		place(cx, cy);
	}

	private static void place(int cx, int cy) {
		Resource r = GameMap.data;
		x = Math.max(0, Math.min(cx - 64, r.width - 128));
		y = Math.max(0, Math.min(cy - 80, r.height - 160));
		bounds[0] = (short)x;
		bounds[1] = (short)y;
		bounds[2] = (short)(x + 128);
		bounds[3] = (short)(y + 160);
	}

	/**
	 * true centres the view on the target now; false moves it only as far as keeps the target
	 * in the middle half of the view.
	 */
	public static void follow(boolean now) {
		if (now) {
			place(targetX, targetY);
			return;
		}
		int cx = Math.max(targetX - 32, Math.min(x + 64, targetX + 32));
		int cy = Math.max(targetY - 40, Math.min(y + 80, targetY + 40));
		place(cx, cy);
	}
}
