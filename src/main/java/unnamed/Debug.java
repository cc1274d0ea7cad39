package unnamed;

/**
 * Checks and logging for development; counts the active actors.
 */
public class Debug {
	public static boolean enabled = false;
	public static int activeActors;

	public static void check(boolean condition, String message) {
		if (!condition) {
			System.out.println("CHECK FAILED: " + message);
		}
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static void onActorActivated() {
		activeActors++;
	}
}
