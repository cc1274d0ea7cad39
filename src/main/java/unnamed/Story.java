package unnamed;

import billing.Billing;

import game.CMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Purchases (state 24) and the notice shown after the logos. Texts and links come from
 * /bin/story.bin: texts[0] is the notice, texts[1] the answer to an unpaid purchase, and
 * texts[2..4] offer items 2 (a revive), 3 and 4.
 */
public final class Story {
	/**
	 * 1 shows the notice screen (26) after the logos; 0 once it has been accepted.
	 */
	public static int mode;
	public static boolean[] owned = new boolean[5];
	public static boolean[] unlocked = new boolean[2];
	public static String[] texts;
	public static String storeLink;
	public static String helpLink;
	private static byte item;
	private static boolean permanent;
	private static String answer;

	public Story() {
		try {
			DataInputStream in = GameData.open("/bin/story.bin");
			mode = in.readByte();
			storeLink = in.readUTF();
			helpLink = in.readUTF();
			texts = MenuData.readTexts(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// sets mode 0 when the notice was accepted in an earlier run
		RecordStore2.load("CL_GAME_CF", 1);
	}

	public static void onMenu() {
		answer = null;
	}

	public static void accept() {
		mode = 0;
		RecordStore2.create("CL_GAME_CF", 1);
	}

	// offers an item; a permanent one unlocks what Battle.flags[23] guards instead of being owned
	public static void show(byte offered, boolean isPermanent) {
		item = offered;
		permanent = isPermanent;
		answer = null;
		GameScreen.setState(24);
	}

	// the owned revive offered when the player has died in play
	private static boolean reviving() {
		return (item == 2) && owned[2] && (GameScreen.prevState == 4)
				&& (GameScreen.player.dead || GameScreen.player.stats[0] <= 0);
	}

	// keyCode is the key held (GameScreen.lastKey); the taps themselves are read from Input
	public static void handleKey(int keyCode) {
		if (Input.pressed(20480)) {
			if (reviving()) {
				owned[2] = false;
				GameScreen.player.stats[0] = GameScreen.player.stats[1];
				GameScreen.player.dead = false;
				GameScreen.setState(4);
			} else if (Billing.service.pay(item)) {
				if (permanent) {
					unlocked[1] = true;
				} else {
					owned[item] = true;
				}
				answer = "Mua thành công!";
			} else {
				answer = texts[1];
			}
		} else if (Input.pressed(8192)) {
			if (reviving()) {
				GameScreen.unloadAll(true);
				GameScreen.setState(23);
			} else {
				GameScreen.setState(GameScreen.prevState);
			}
		}
	}

	// w, h: the screen size
	public static void draw(Graphics g, int w, int h) {
		short[] box = {4, (short)(h / 4), (short)(w - 8), (short)(h / 2)};
		Frame.drawBox(g, box, Panel.defaultColor, 0xFFCC00);
		box[0] += 4;
		box[1] += 4;
		box[2] -= 8;
		box[3] -= 8;
		Frame.drawText(g, answer != null ? answer : texts[item], 0, box, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, -1);
		Draw.drawString(g, reviving() ? "Hồi sinh" : "Mua", 0, h, Graphics.BOTTOM | Graphics.LEFT, 0xFFCC00, -1);
		Draw.drawString(g, Metrics.softKeys[1], w, h, Graphics.BOTTOM | Graphics.RIGHT, 0xFFCC00, -1);
	}

	// every caller passes exit false: the MIDlet goes on after the request
	public static void openLink(String url, boolean exit) {
		try {
			CMIDlet.instance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
