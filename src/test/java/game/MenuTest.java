package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * The start: the logos, the notice, and the main menu and its screens.
 */
public class MenuTest extends Harness {
	private int menuIndex() throws Exception {
		return (Integer) get(screen, "menuIndex");
	}

	// moves the cursor right to the entry and selects it
	private void choose(int entry) throws Exception {
		for (int i = 0; i < 8 && menuIndex() != entry; i++) {
			press(-4);
		}
		assertEquals(entry, menuIndex());
		press(-5);
	}

	@Test
	public void logosLeadThroughTheNoticeToTheMenu() throws Exception {
		waitForState(26);
		Class<?> story = type("Story");
		assertEquals(1, get(story, "mode"));
		press(-6);
		waitForState(2);
		assertEquals(0, get(story, "mode"));
		assertEquals(0, menuIndex());
		// the acceptance is stored: reading it back, as the next start does, gives mode 0 again
		set(story, "mode", 1);
		assertEquals(true, type("RecordStore2").getMethod("load", String.class, int.class).invoke(null, "CL_GAME_CF", 1));
		assertEquals(0, get(story, "mode"));
	}

	@Test
	public void menuEntriesOpenTheirScreensAndComeBack() throws Exception {
		toMenu();
		// right and down step over the empty labels 2, 4 and 8; left and up go back around
		int[] keys = {-4, -4, -2, -2, -4, -2, -1, -3};
		int[] seen = {1, 3, 5, 6, 7, 0, 7, 6};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals("after key " + i, seen[i], menuIndex());
		}
		choose(7);
		waitForState(8);
		press(-7);
		waitForState(2);

		choose(5);
		waitForState(9);
		assertTrue((Integer) get(screen, "listPages") > 1);
		press(-4);
		assertEquals(1, get(screen, "listPage"));
		press(-3);
		press(-3);
		assertEquals(0, get(screen, "listPage"));
		press(-7);
		waitForState(2);

		choose(6);
		waitForState(10);
		press(-7);
		waitForState(2);

		List<String> messages = new ArrayList<String>();
		Message.addListener((level, title, text, e) -> messages.add(text));
		choose(3);
		waitFor(() -> !messages.isEmpty());
		assertTrue(messages.toString(), messages.get(0).endsWith((String) get(type("Story"), "storeLink")));
		assertEquals(2, state());
	}

	@Test
	public void continueWithNoSaveShowsTheMessage() throws Exception {
		toMenu();
		choose(1);
		assertEquals(true, get(screen, "msgNoSave"));
		assertEquals(2, state());
		press(-4);
		assertEquals(false, get(screen, "msgNoSave"));
		assertEquals(1, menuIndex());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		toMenu();
		choose(7);
		waitForState(8);
		// the press ends the MIDlet, whose display takes no release after it
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(-6);
		// the emulator's launcher takes the place of the ended MIDlet
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
