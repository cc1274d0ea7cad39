package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

/**
 * For tests that play: a new game on map 0, the live actors, placing them, and calls into the
 * game's classes.
 */
public abstract class PlayHarness extends Harness {
	protected Object player;
	protected long loadingMs;

	// Chơi on the menu, the loading screen, then play on map 0
	protected void newGame() throws Exception {
		toMenu();
		press(-5);
		waitForState(3);
		long t = System.currentTimeMillis();
		waitForState(4);
		loadingMs = System.currentTimeMillis() - t;
		assertEquals(0, get(screen, "mapId"));
		// state 4 is set before the map's actors are: wait for the player's first frames
		Class<?> actor = type("Actor");
		waitFor(() -> (Integer) get(actor, "counter") > 2);
		player = get(screen, "player");
	}

	// the live actor of a data entry of the map, or null
	protected Object actor(int id) throws Exception {
		short slot = ((short[]) get(screen, "actorSlot"))[id];
		return slot < 0 ? null : ((Object[]) get(screen, "actors"))[slot];
	}

	protected static int x(Object actor) throws Exception {
		return (Integer) get(actor, "posX") >> 8;
	}

	protected static int y(Object actor) throws Exception {
		return (Integer) get(actor, "posY") >> 8;
	}

	// direction: 0 up, 1 down, 2 left, 3 right
	protected static void place(Object actor, int x, int y, int direction) throws Exception {
		set(actor, "posX", x << 8);
		set(actor, "posY", y << 8);
		set(actor, "direction", direction);
	}

	protected short[] stats(Object actor) throws Exception {
		return (short[]) get(actor, "stats");
	}

	// a static method of a game class
	protected Object call(String type, String name, Object... args) throws Exception {
		for (Method m : type(type).getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	// fire in play, once the last strike has cooled down
	protected void fire() throws Exception {
		waitFor(() -> (Integer) get(player, "attackTimer") == 0);
		press(-5);
	}

	// presses a key once the screen's window has opened: dialogs and questions wait for it
	protected void tap(int key) throws Exception {
		Class<?> panel = type("Panel");
		Thread.sleep(100);
		waitFor(() -> (Boolean) get(panel, "opened"));
		press(key);
	}
}
