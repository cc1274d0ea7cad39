package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/**
 * The map events: talks, questions, the quest board, a map's arrival, exits. Map 0: the elder
 * (actor 1) at (160, 100), the quest giver (2) at (220, 150), the wolf (3) at (420, 300), the exit
 * zone (4) to map 1 east at x 736..768, the wanderer (5).
 */
public class EventTest extends PlayHarness {
	private short[] flags;

	@Before
	public void play() throws Exception {
		newGame();
		flags = (short[]) get(type("Battle"), "flags");
	}

	private int dialogEnd() throws Exception {
		return (Integer) get(screen, "dialogEnd");
	}

	private String shownText() throws Exception {
		return ((String[]) get(type("Battle"), "texts"))[(Short) get(screen, "dialogIndex")];
	}

	private Object quest(int i) throws Exception {
		return ((Object[]) get(type("Quest"), "all"))[i];
	}

	// below him, facing up, once he is live near the camera
	private void talkToTheQuestGiver() throws Exception {
		place(player, 220, 164, 0);
		waitFor(() -> actor(2) != null);
		fire();
		waitForState(15);
	}

	@Test
	public void theElderTalksAsksAndAnswersByTheChoice() throws Exception {
		place(player, 160, 114, 0);
		fire();
		// his expression (ACTION, WAIT) plays first, then the dialog opens
		waitForState(15);
		assertEquals(1, flags[2]);
		int length = shownText().length();
		waitFor(() -> dialogEnd() < length);
		// two lines fill the page; the next starts at the space before "phía"
		assertEquals(36, dialogEnd());
		tap(-5);
		assertEquals(36, get(screen, "dialogStart"));
		assertEquals(length, dialogEnd());
		tap(-5);
		waitForState(18);
		tap(-2);
		tap(-5);
		waitForState(15);
		assertEquals(1, ((int[]) get(type("GameData"), "choiceResults"))[0]);
		assertEquals("Thật đáng tiếc. Ta sẽ tự lo vậy.", shownText());
		tap(-5);
		waitForState(4);
		// flag 2 is set: the second talk gives the short answer
		fire();
		waitForState(15);
		assertEquals("Hãy cẩn thận nhé.", shownText());
		tap(-5);
		waitForState(4);
	}

	// the wanderer's text 6 has a line break sign at 23; an expression and a colour sign are
	// added at its start
	@Test
	public void textSignsBreakThePagePlayTheExpressionAndCarryTheColour() throws Exception {
		Object wanderer = actor(5);
		still(() -> {
			((short[][]) get(type("Battle"), "textSigns"))[6] = new short[] {0, 1, 2, 0, 2, 1, 23, 0, 0};
			set(wanderer, "mode", 0);
			set(wanderer, "vx", 0);
			set(wanderer, "vy", 0);
			place(player, x(wanderer), y(wanderer) + 14, 0);
			return true;
		});
		fire();
		waitForState(15);
		assertEquals(42, shownText().length());
		waitFor(() -> dialogEnd() < 42);
		assertEquals("the break ends the second line", 23, dialogEnd());
		assertEquals("expression 2 - 1", (short) 1, get(get(wanderer, "attached"), "sequence"));
		tap(-5);
		assertEquals(23, get(screen, "dialogStart"));
		assertEquals("style 1 carries onto the next page", ((int[]) get(type("Metrics"), "colors"))[1], get(screen, "dialogColor"));
	}

	@Test
	public void theBoardAcceptsAQuestAndPaysItOnceDone() throws Exception {
		assertEquals("Kinh nghiệm + 60,Tiền + 100", call("GameScreen", "rewardText", 0));
		assertEquals("Lực tấn công + 3,Bình máux2,Áo giáp dax1", call("GameScreen", "rewardText", 1));
		talkToTheQuestGiver();
		tap(-5);
		waitForState(14);
		tap(-5);
		assertEquals(true, get(screen, "confirmPrompt"));
		tap(-5);
		assertEquals(1, get(quest(0), "status"));
		assertEquals("the accept text", true, get(screen, "showReward"));
		// drawn in lines; '#' breaks one and is not drawn
		List<String> lines = new ArrayList<>();
		Graphics g = new Graphics() {
			public void setClip(int x, int y, int w, int h) {}
			public void setFont(Font f) {}
			public void setColor(int c) {}
			public void drawString(String s, int x, int y, int anchor) {
				lines.add(s);
			}
		};
		Method box = screen.getDeclaredMethod("drawTextBox", Graphics.class, String.class, int[].class, int.class, int.class, boolean.class);
		box.setAccessible(true);
		String text = "Diệt sói#" + get(quest(0), "acceptText");
		still(() -> box.invoke(null, g, text, get(screen, "promptRect"), 0, 0, false) == null);
		assertEquals("Diệt sói", lines.get(0));
		assertEquals(text.substring(9), String.join("", lines.subList(1, lines.size())));
		tap(-5);
		tap(-7);
		waitForState(4);

		place(player, 406, 300, 3);
		waitFor(() -> actor(3) != null);
		for (int i = 0; i < 10 && actor(3) != null; i++) {
			fire();
		}
		assertNull(actor(3));
		// the wolf's event marks the quest done and shows a message that holds until a key
		waitFor(() -> (Boolean) get(screen, "msgShown"));
		assertEquals(99, get(quest(0), "status"));
		press(-4);
		assertFalse((Boolean) get(screen, "msgShown"));

		talkToTheQuestGiver();
		tap(-5);
		waitForState(14);
		tap(-5);
		assertEquals(100, get(quest(0), "status"));
		tap(-5);
		assertEquals("the prize page", true, get(screen, "showPrize"));
		int exp = stats(player)[35];
		int gold = (Integer) get(player, "gold");
		tap(-5);
		assertEquals(exp + 60, stats(player)[35]);
		assertEquals(gold + 100, get(player, "gold"));
		tap(-7);
		waitForState(4);
	}

	// map 1's entry event: PAN to (400, 120), FOCUS on actor 1, a MESSAGE, a 60 s TIMER
	@Test
	public void mapOneOpensWithAPanAFocusAMessageAndACountdown() throws Exception {
		place(player, 752, 320, 3);
		waitForState(17);
		assertEquals(1, get(screen, "mapId"));
		Class<?> camera = type("Camera");
		assertTrue("the pan starts at the player", (Integer) get(camera, "x") < 64);
		waitFor(() -> Math.abs((Integer) get(camera, "x") + 64 - 400) <= 4 && Math.abs((Integer) get(camera, "y") + 80 - 120) <= 4);
		assertEquals("at the pan's target", 17, state());
		waitForState(19);
		Object stranger = actor(1);
		Thread.sleep(1000);
		int cx = (Integer) get(camera, "x"), cy = (Integer) get(camera, "y");
		assertTrue("the focus in view", x(stranger) > cx && x(stranger) < cx + 128 && y(stranger) > cy && y(stranger) < cy + 160);
		// 30 steps right, 30 down; then the actor is disabled and the event goes on to its end
		waitForState(4);
		assertEquals(270, x(stranger));
		assertEquals(230, y(stranger));
		assertEquals(0x80, (Integer) get(stranger, "flags") & 0x88);
		assertEquals(-1, get(stranger, "depth"));
		assertEquals(true, get(screen, "msgShown"));
		assertEquals(true, get(screen, "showTimer"));
		Thread.sleep(300);
		assertEquals("held by the message", 60000, get(screen, "counter"));
		press(-4);
		assertFalse((Boolean) get(screen, "msgShown"));
		waitFor(() -> (Integer) get(screen, "counter") < 60000);
		still(() -> {
			set(screen, "counter", 1000);
			return true;
		});
		waitForState(23);
	}

	@Test
	public void anExitLeadsToItsPointAndBackWhereTheWandererWasLeft() throws Exception {
		Object wanderer = actor(5);
		still(() -> {
			place(wanderer, 350, 180, 2);
			set(wanderer, "mode", 0);
			set(wanderer, "vx", 0);
			set(wanderer, "vy", 0);
			flags[1] = 1;
			flags[2] = 1;
			place(player, 752, 320, 3);
			return true;
		});
		waitFor(() -> (Integer) get(screen, "mapId") == 1 && state() == 4);
		assertEquals(4, state());
		assertEquals(40, x(player));
		assertEquals(240, y(player));
		assertEquals(3, get(player, "direction"));
		assertEquals("flag type 2: reset on each map load", 0, flags[2]);
		assertEquals("flag type 1: kept", 1, flags[1]);

		place(player, 8, 240, 2);
		waitFor(() -> (Integer) get(screen, "mapId") == 0 && state() == 4);
		assertEquals(720, x(player));
		assertEquals(320, y(player));
		assertEquals(2, get(player, "direction"));
		Object back = actor(5);
		assertEquals(350, x(back));
		assertEquals(180, y(back));
		assertEquals(0, get(back, "mode"));
		assertEquals(2, get(back, "direction"));
	}
}
