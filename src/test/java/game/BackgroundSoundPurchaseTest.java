package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The game in the background, the sound setting and the purchases. Headless MicroEmulator has no
 * audio line: the music fails to start, which must not stop the game. Story item 2 is the revive.
 */
public class BackgroundSoundPurchaseTest extends PlayHarness {
	private boolean[] owned() throws Exception {
		return (boolean[]) get(type("Story"), "owned");
	}

	// another screen takes the display, as a call would, and gives it back
	@Test
	public void theBackgroundPausesAndTheKeyThatResumesIsNotPassedOn() throws Exception {
		toMenu();
		set(type("SoundFlag"), "enabled", true);
		Display display = Display.getDisplay(midlet);
		Displayable canvas = display.getCurrent();
		display.setCurrent(new Form(""));
		waitFor(() -> (Boolean) get(screen, "paused"));
		int counter = (Integer) get(screen, "counter");
		display.setCurrent(canvas);
		Thread.sleep(300);
		assertEquals("still paused", true, get(screen, "paused"));
		assertEquals("the menu's frames are held", counter, get(screen, "counter"));
		press(-4);
		assertFalse((Boolean) get(screen, "paused"));
		assertEquals(0, get(screen, "menuIndex"));
		press(-4);
		assertEquals(1, get(screen, "menuIndex"));
		assertEquals(2, state());
	}

	@Test
	public void theUnpaidServiceGrantsNothing() throws Exception {
		toMenu();
		offerTheRevive();
		press(-5);
		assertFalse(owned()[2]);
		assertEquals(((String[]) get(type("Story"), "texts"))[1], get(type("Story"), "answer"));
		press(-7);
		waitForState(2);
	}

	private void offerTheRevive() throws Exception {
		still(() -> {
			call("Story", "show", (byte) 2, false);
			return true;
		});
		waitForState(24);
	}

	// buys the revive through a paying service, and dies
	private void buyTheReviveAndDie() throws Exception {
		offerTheRevive();
		press(-5);
		assertTrue(owned()[2]);
		press(-7);
		waitForState(4);
		stats(player)[0] = 0;
		waitForState(24);
	}

	@Test
	public void anOwnedReviveRestoresThePlayerOrIsDeclined() throws Exception {
		newGame();
		ClassLoader loader = midlet.getClass().getClassLoader();
		Class<?> service = loader.loadClass("billing.Billing$Service");
		set(loader.loadClass("billing.Billing"), "service",
				Proxy.newProxyInstance(loader, new Class<?>[] {service}, (proxy, method, args) -> true));
		buyTheReviveAndDie();
		press(-5);
		waitForState(4);
		assertEquals(100, stats(player)[0]);
		assertFalse("spent", owned()[2]);

		buyTheReviveAndDie();
		press(-7);
		waitForState(23);
	}

	// state 21, which no label of the menu reaches
	@Test
	public void theSoundSettingsSwitchTheMusic() throws Exception {
		toMenu();
		Class<?> sound = type("SoundFlag");
		// the cursor starts on the present setting: 1 Tắt, then 0 Bật; the other one is chosen
		for (int present = 1; present >= 0; present--) {
			still(() -> {
				call("GameScreen", "setState", 21);
				return true;
			});
			assertEquals(present, get(screen, "menuIndex"));
			press(present == 1 ? -1 : -2);
			press(-5);
			waitForState(2);
			assertEquals(present == 1, get(sound, "enabled"));
		}
	}
}
