package unnamed;

/**
 * Labels of the sound settings screen (state 21): on, off.
 */
public final class Options {
	public static String[] soundLabels = {"Bật", "Tắt"};
}
