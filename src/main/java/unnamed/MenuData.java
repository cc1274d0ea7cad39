package unnamed;

import java.io.DataInputStream;

/**
 * The menu's texts from /bin/menu.bin: help, about, and the link list (label, target pairs).
 */
public final class MenuData {
	/**
	 * 0: the help pages, 1: a short line, 2: the menu's scrolling help.
	 */
	public static String[] helpTexts;
	public static String[] aboutTexts;
	public static String[] links;
	public static String[] linkInfo;
	public static boolean linksEnabled;
	private static boolean loaded;

	public static void load() {
		try {
			DataInputStream in = GameData.open("/bin/menu.bin");
			helpTexts = readTexts(in);
			aboutTexts = readTexts(in);
			links = readTexts(in);
			linkInfo = readTexts(in);
			linksEnabled = in.readBoolean();
			in.close();
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// a count, then that many UTF strings
	static String[] readTexts(DataInputStream in) throws java.io.IOException {
		String[] texts = new String[in.readByte()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = in.readUTF();
		}
		return texts;
	}

	public static boolean canStart() {
		return loaded;
	}
}
