package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * A new game: loading map 0 and playing it. Map 0's actors: 0 the player at (100, 120), 1 the elder
 * near it, 3 the wolf far to the east, 5 the wanderer (always live).
 */
public class PlayTest extends PlayHarness {
	@Before
	public void play() throws Exception {
		newGame();
	}

	private int slot(int actorId) throws Exception {
		return ((short[]) get(screen, "actorSlot"))[actorId];
	}

	// walks both slot lists between two frames: every slot in exactly one, links both ways
	private void checkLists() throws Exception {
		still(() -> {
			int[] next = (int[]) get(screen, "actorNext");
			int[] prev = (int[]) get(screen, "actorPrev");
			short[] slots = (short[]) get(screen, "actorSlot");
			Object[] actors = (Object[]) get(screen, "actors");
			boolean[] seen = new boolean[60];
			int[] counts = new int[2];
			String[] heads = {"actorHead", "freeHead"};
			for (int list = 0; list < 2; list++) {
				for (int s = (Integer) get(screen, heads[list]), p = -1; s >= 0; p = s, s = next[s]) {
					assertFalse("slot " + s + " listed twice", seen[s]);
					seen[s] = true;
					assertEquals(p, prev[s]);
					counts[list]++;
					if (list == 0) {
						assertEquals(s, slots[(Integer) get(actors[s], "actorId")]);
					}
				}
			}
			assertEquals(60, counts[0] + counts[1]);
			int live = 0;
			for (short s : slots) {
				live += s >= 0 ? 1 : 0;
			}
			assertEquals(counts[0], live);
			return true;
		});
	}

	@Test
	public void newGameLoadsMapZeroWithThePlayerInSlotZero() throws Exception {
		assertTrue("loading shows 100 frames, took " + loadingMs, loadingMs >= 4500);
		assertEquals(100, get(screen, "loadStep"));
		assertEquals(0, get(screen, "mapId"));
		assertSame(player, ((Object[]) get(screen, "actors"))[0]);
		assertEquals(0, slot(0));
		int[] next = (int[]) get(screen, "actorNext");
		int s = (Integer) get(screen, "actorHead");
		while (s > 0) {
			s = next[s];
		}
		assertEquals("slot 0 in the active list", 0, s);
		assertTrue((Integer) get(player, "depth") >= 0);
		assertEquals(true, player.getClass().getMethod("hasFlags", int.class).invoke(player, -2147483640));
		assertEquals(100 << 8, get(player, "posX"));
		short[] st = stats(player);
		// HP, max HP, attack with the wooden sword, defence with the armour, level
		assertEquals("[100, 100, 12, 4, 1]", java.util.Arrays.toString(new short[] {st[0], st[1], st[4], st[5], st[19]}));
	}

	@Test
	public void actorsLiveNearTheCameraAndAreReleasedAway() throws Exception {
		assertTrue(slot(1) >= 0);
		assertEquals(-1, slot(3));
		assertTrue("flag 0x4: always live", slot(5) >= 0);
		checkLists();
		place(player, 406, 300, 3);
		waitFor(() -> slot(3) >= 0 && slot(1) < 0);
		assertTrue("the wolf spawns", slot(3) >= 0);
		assertEquals("the elder is released", -1, slot(1));
		assertEquals(0, slot(0));
		assertTrue(slot(5) >= 0);
		checkLists();
		place(player, 100, 120, 1);
		waitFor(() -> slot(3) < 0 && slot(1) >= 0);
		assertEquals("the wolf is released", -1, slot(3));
		assertTrue(slot(1) >= 0);
		checkLists();
		// with every slot taken, an actor coming into range is not made
		still(() -> {
			Object free = get(screen, "freeHead");
			set(screen, "freeHead", -1);
			assertNull(call("GameScreen", "createActor", 3, false));
			set(screen, "freeHead", free);
			return true;
		});
		call("GameScreen", "setNextActorType", -1);
		assertEquals("a negative id: no type", -1, get(screen, "nextActorType"));
	}

	@Test
	public void killingTheWolfPaysExpAndGold() throws Exception {
		place(player, 406, 300, 3);
		waitFor(() -> slot(3) >= 0);
		Object wolf = ((Object[]) get(screen, "actors"))[slot(3)];
		int exp = stats(player)[35];
		int gold = (Integer) get(player, "gold");
		// touching the player behind its back: out of reach
		place(wolf, 393, 300, 3);
		fire();
		assertEquals(30, stats(wolf)[0]);
		// standing on the player, a little behind its middle, as it does once the player walks
		// into it
		place(wolf, 403, 300, 3);
		fire();
		assertEquals("attack 12 - defence 0", 18, stats(wolf)[0]);
		for (int i = 0; i < 10 && slot(3) >= 0; i++) {
			fire();
		}
		assertEquals(-1, slot(3));
		assertEquals(exp + 30, stats(player)[35]);
		assertEquals(gold + 30, get(player, "gold"));
		short[] data = (short[]) get(type("GameData"), "actorData");
		int offset = ((int[]) get(type("GameData"), "actorOffsets"))[3];
		assertEquals("marked dead", 2, data[offset + 2] & 2);
		Thread.sleep(300);
		assertEquals("no respawn in range", -1, slot(3));
		checkLists();
		assertEquals(4, state());
	}

	@Test
	public void deathEndsTheGameAndAKeyReturnsToTheMenu() throws Exception {
		stats(player)[0] = 8;
		place(player, 406, 300, 3);
		waitFor(() -> stats(player)[0] < 8);
		assertEquals("wolf attack 8 - defence 4", 4, stats(player)[0]);
		waitForState(23);
		press(-4);
		waitForState(2);
	}
}
