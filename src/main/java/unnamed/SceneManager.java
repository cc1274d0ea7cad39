package unnamed;

/**
 * The one scene manager that GameScreen keeps.
 */
public final class SceneManager {
	private static SceneManager instance;

	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}
}
