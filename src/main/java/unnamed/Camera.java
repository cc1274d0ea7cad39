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
	public static boolean locked;

	/**
	 * Centres the view on a map point.
	 */
	public static void moveTo(int cx, int cy) {
		Resource r = GameMap.data;
		x = Math.max(0, Math.min(cx - 64, r.width - 128));
		y = Math.max(0, Math.min(cy - 80, r.height - 160));
		bounds[0] = (short)x;
		bounds[1] = (short)y;
		bounds[2] = (short)(x + 128);
		bounds[3] = (short)(y + 160);
	}

	/**
	 * true brings the view onto the target now; false leaves it where it is.
	 */
	public static void follow(boolean now) {
		if (now && !locked) {
			moveTo(targetX, targetY);
		}
	}
}
