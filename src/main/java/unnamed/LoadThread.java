package unnamed;

/**
 * Runs the loading steps of the map being entered while the loading screen shows.
 */
public class LoadThread extends Thread {
	public void run() {
		while (GameScreen.getLoadStep() < 100) {
			GameScreen.runLoadStep();
			Thread.yield();
		}
	}
}
