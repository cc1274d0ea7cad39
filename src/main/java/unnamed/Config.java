package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Item settings from /bin/config.bin. itemTable rows: 0 the shop's equipment ids, 1 the new game
 * {gold, level, slot, id, slot, id}, 2 equipment slot, 3 attack, 4 defence, 5 price,
 * each by equipment id.
 */
public class Config {
	public static short[][] itemTable;
	public static String[] equipNames;
	public static String[] itemNames;

	public static void load() {
		try {
			DataInputStream in = GameData.open("/bin/config.bin");
			itemTable = new short[in.readByte()][];
			for (int i = 0; i < itemTable.length; i++) {
				itemTable[i] = GameData.readShorts(in);
			}
			equipNames = MenuData.readTexts(in);
			itemNames = MenuData.readTexts(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
