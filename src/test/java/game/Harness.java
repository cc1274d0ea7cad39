package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator inside the test JVM. Each test starts it afresh: every start
 * has its own MIDlet class loader (so the game's statics are new) and its own memory RMS.
 */
public abstract class Harness {
	protected MIDlet midlet;
	protected Class<?> screen;

	protected interface Condition {
		boolean holds() throws Exception;
	}

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "game.CMIDlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		screen = type("GameScreen");
	}

	// The game thread stops and ends the MIDlet through CMIDlet.destroyApp. A thread left
	// waiting in serviceRepaints (its display no longer shown) is woken; each ends before the
	// next start, whose MIDlet it would otherwise end.
	@After
	public void stop() throws Exception {
		set(screen, "running", false);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("MIDletThread-")) {
				t.interrupt();
				t.join(2000);
			}
		}
	}

	protected Class<?> type(String name) throws ClassNotFoundException {
		return midlet.getClass().getClassLoader().loadClass("unnamed." + name);
	}

	// a field of an object, or a static one when owner is a Class
	private static Field field(Object owner, String name) throws NoSuchFieldException {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		for (;; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	protected static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner instanceof Class ? null : owner);
	}

	protected static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner instanceof Class ? null : owner, value);
	}

	protected int state() throws Exception {
		return (Integer) get(screen, "state");
	}

	// presses and releases a key through the emulator's display as its window does (calling the
	// canvas by reflection fails once the JDK generates an accessor); returns once the frame
	// that took the press has ended and the release has reached the game
	protected void press(int key) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		still(() -> true);
		Class<?> input = type("Input");
		waitFor(() -> (Integer) get(input, "latched") == 0 && (Integer) get(input, "edges") == 0);
		display.keyReleased(key);
		still(() -> true);
	}

	// runs the work on the display's event thread, where the keys arrive and the game's frames
	// are painted, so that no frame sees half of it; the events sent before it come first
	protected void still(Condition work) throws Exception {
		Throwable[] outcome = new Throwable[1];
		boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				work.holds();
			} catch (Throwable e) {
				outcome[0] = e;
			}
			done[0] = true;
		});
		waitFor(() -> done[0]);
		if (outcome[0] instanceof Error) {
			throw (Error) outcome[0];
		} else if (outcome[0] != null) {
			throw (Exception) outcome[0];
		}
	}

	// polls until the condition holds or the time is out; the caller asserts the outcome. The
	// limit is long, since a busy machine may take that long to start music or load a map
	protected static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	protected void waitForState(int s) throws Exception {
		waitFor(() -> state() == s);
		assertEquals(s, state());
	}

	// the logos, then the notice (first run) accepted with the left soft key
	protected void toMenu() throws Exception {
		waitForState(26);
		press(-6);
		waitForState(2);
	}
}
