package game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator inside the test JVM: one fresh start per test, keys pressed
 * on the game's canvas, the game's statics read and written through the MIDlet's class loader.
 */
public abstract class Harness {
	protected MIDlet midlet;
	protected Class<?> screen;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "game.CMIDlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		screen = type("GameScreen");
	}

	@After
	public void stop() throws Exception {
		if (screen != null) {
			set(screen, "running", false);
			Thread.sleep(150);
		}
	}

	protected Class<?> type(String name) throws ClassNotFoundException {
		return midlet.getClass().getClassLoader().loadClass("unnamed." + name);
	}

	// a field of an object, or a static one when owner is a Class
	private static Field field(Object owner, String name) throws NoSuchFieldException {
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; c = c.getSuperclass()) {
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

	protected void press(int key) throws Exception {
		Object canvas = Display.getDisplay(midlet).getCurrent();
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, key);
		Thread.sleep(100);
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, key);
		Thread.sleep(100);
	}

	protected interface Condition {
		boolean holds() throws Exception;
	}

	protected static void waitFor(String what, long timeoutMs, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(what, condition.holds());
	}

	protected void waitForState(int s, long timeoutMs) throws Exception {
		waitFor("state " + s, timeoutMs, () -> state() == s);
	}
}
