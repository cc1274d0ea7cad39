package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts, line height, the text palette and the soft-key labels that the screens share.
 */
public final class Metrics {
	public static Font font = Font.getFont(0, 0, 8);
	public static Font secondFont = Font.getFont(0, 1, 8);
	public static Font thirdFont = Font.getFont(0, 0, 0);
	public static short lineHeight = (short)font.getHeight();
	/**
	 * The text palette. GameData.textStyles hold indices into it.
	 */
	public static int[] colors = {0xFFFFFF, 0xFF4040, 0xFFFF00, 0x40FF40, 0x00FFFF, 0xFF9900, 0xC0C0C0, 0xFF66FF};
	/**
	 * List row heights by row kind; GameScreen.getRowHeight answers 20 for kind 0 itself.
	 */
	public static int[] rowHeights = {20, 16, 16, 16, 16, 16, 16, 16};
	public static int columnCount = 8;
	public static String[] softKeys = {"Chấp nhận", "Quay lại"};
}
