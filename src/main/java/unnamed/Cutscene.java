/*
 * Runs the shop as one screen: open(0) makes a new shop and clears its message, and a later open
 * with another page fills that shop's goods from itemTable[0]. update handles keys and buying,
 * draw paints the list, the gold and any message. The player field must be set before either runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game shop screens. open(0) starts the shop, open(11) shows its equipment page, which
 * sells the equipment of Config.itemTable[0] for gold.
 */
public class Cutscene {
	public static Cutscene current;
	public static int cursor;
	public static ActorPlayer player;
	private static String message;
	private short[] goods;

	public static void open(int page) {
		if (page == 0) {
			message = null;
			current = new Cutscene();
		} else {
			current.goods = Config.itemTable[0];
		}
		cursor = 0;
	}

	public static void update() {
		short[] goods = current.goods;
		if (message != null) {
			// While a message shows, every other key is ignored until one of these dismisses it.
			if (Input.pressed(16384 | 4096 | 8192)) {
				message = null;
			}
			return;
		}
		if (Input.pressed(8192)) {
			current.release();
			current = null;
			GameScreen.setState(4);
		} else if (Input.pressed(1)) {
			// Adding length - 1 before the modulo wraps upward: with 3 goods, cursor 0 becomes 2.
			cursor = (cursor + goods.length - 1) % goods.length;
		} else if (Input.pressed(2)) {
			cursor = (cursor + 1) % goods.length;
		} else if (Input.pressed(20480)) {
			ItemStat item = ItemStat.create((short)0, goods[cursor]);
			// The bought piece goes through equip, so it takes the place of whatever its slot
			// held.
			if (player.gold >= item.price) {
				player.gold -= item.price;
				player.equip(item);
				message = "Đã mua " + item.getName();
			} else {
				message = "Không đủ tiền";
			}
		}
	}

	public static void draw(Graphics g) {
		short[] box = { 4, 10, 120, 140 };
		Frame.drawBox(g, box, Panel.defaultColor, 16764672);
		Draw.drawString(g, "Cửa hàng tùy thân", 64, 14, 17, 16764672, -1);
		short[] goods = current.goods;
		for (int i = 0; i < goods.length; i++) {
			ItemStat item = ItemStat.create((short)0, goods[i]);
			// Rows start at y 32 and step by one line height plus 2 pixels.
			int y = 32 + i * (Metrics.lineHeight + 2);
			int c = i == cursor ? 65535 : 16777215;
			Draw.drawString(g, item.getName(), 8, y, 20, c, -1);
			Draw.drawString(g, String.valueOf(item.price), 120, y, 24, c, -1);
		}
		Draw.drawString(g, "Tiền: " + player.gold, 8, 132, 20, 16764672, -1);
		if (message != null) {
			Draw.drawPrompt(g, message, null, null, 13686171, 0);
		}
		Draw.drawString(g, "Mua", 0, 160 - Metrics.lineHeight, 20, 16777215, -1);
		Draw.drawString(g, "Quay lại", 128, 160 - Metrics.lineHeight, 24, 16777215, -1);
	}

	public void release() {
		goods = null;
	}
}
