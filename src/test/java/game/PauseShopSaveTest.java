package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/**
 * The pause menu, the shop, saving and continuing. The shop sells equipment 1 (Áo giáp da, defence
 * 3, 80 gold), 2 (Kiếm sắt) and 3 (Giáp sắt); a new game has 50 gold, the wooden sword (0) and the
 * cloth armour (4, defence 1).
 */
public class PauseShopSaveTest extends PlayHarness {
	private int menuIndex() throws Exception {
		return (Integer) get(screen, "menuIndex");
	}

	@Test
	public void thePauseMenuOpensAndResumes() throws Exception {
		newGame();
		press(-6);
		waitForState(7);
		press(-7);
		waitForState(4);
		press(-7);
		waitForState(7);
		assertEquals(0, menuIndex());
		press(-5);
		waitForState(4);
		int x = x(player);
		press(-4);
		assertTrue("play goes on: the player walks", x(player) > x);
	}

	@Test
	public void theShopSellsForEnoughGoldOnly() throws Exception {
		newGame();
		press(-6);
		waitForState(7);
		press(-2);
		assertEquals(1, menuIndex());
		press(-5);
		waitForState(20);
		Class<?> shop = type("Cutscene");
		Object[] equipped = (Object[]) get(type("RecordStore2"), "equipped");
		assertEquals(0, get(shop, "cursor"));
		press(-5);
		assertEquals("Không đủ tiền", get(shop, "message"));
		assertEquals(50, get(player, "gold"));
		assertEquals((short) 4, get(equipped[1], "id"));
		press(-5);
		assertNull(get(shop, "message"));
		set(player, "gold", 200);
		press(-5);
		assertEquals(120, get(player, "gold"));
		assertEquals((short) 1, get(equipped[1], "id"));
		assertEquals("4 - the cloth's 1 + 3", 6, stats(player)[5]);
		press(-5);
		press(-7);
		waitForState(4);
	}

	// the MIDlet again, reading the stores that the last one wrote
	private void restart() throws Exception {
		stop();
		Headless.main(new String[] {"--rms", "file", "game.CMIDlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		screen = type("GameScreen");
	}

	@Test
	public void aMapArrivalSavesAndContinueResumesItInANewStart() throws Exception {
		// file stores, in a folder of the test's own under target/
		set(Config.class, "meHome", Files.createTempDirectory(Paths.get("target"), "rms").toFile());
		restart();
		newGame();
		still(() -> {
			short[] flags = (short[]) get(type("Battle"), "flags");
			flags[1] = 1;
			flags[5] = 7;
			set(((Object[]) get(type("Quest"), "all"))[0], "status", 1);
			set(player, "gold", 777);
			// what the exit zone's event does, to another point: (200, 300) facing down
			call("GameScreen", "startExit", 1, 200, 300, 2, false);
			return true;
		});
		waitFor(() -> (Integer) get(screen, "mapId") == 1 && state() == 4);
		assertEquals(4, state());

		restart();
		// no notice: its acceptance was kept too; the menu starts on Tiếp tục trò chơi
		waitForState(2);
		waitFor(() -> menuIndex() == 1);
		assertEquals(1, menuIndex());
		press(-5);
		waitForState(4);
		player = get(screen, "player");
		short[] flags = (short[]) get(type("Battle"), "flags");
		Object quest = ((Object[]) get(type("Quest"), "all"))[0];
		Hashtable<?, ?> saved = (Hashtable<?, ?>) get(screen, "savedActors");
		assertEquals(1, get(screen, "mapId"));
		assertEquals(200, x(player));
		assertEquals(300, y(player));
		assertEquals(1, get(player, "direction"));
		assertEquals(777, get(player, "gold"));
		assertEquals(1, flags[1]);
		assertEquals(7, flags[5]);
		assertEquals(1, get(quest, "status"));
		assertTrue("the wanderer of map 0", saved.containsKey("5"));

		// Chơi over the save asks first; accepted, it starts afresh
		stats(player)[0] = 0;
		waitForState(23);
		press(-5);
		waitForState(2);
		press(-3);
		press(-5);
		assertEquals(true, get(screen, "confirmNewGame"));
		press(-6);
		waitForState(3);
		assertEquals(0, get(screen, "mapId"));
		assertEquals("flag type 1: reset by a new game", 0, flags[1]);
		assertEquals("flag type 0: kept", 7, flags[5]);
		assertEquals(0, get(quest, "status"));
		assertTrue(saved.isEmpty());
		assertFalse((Boolean) call("RecordStore2", "hasSave"));
	}
}
