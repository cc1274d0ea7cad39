package unnamed;

/**
 * Whether music plays.
 */
public final class SoundFlag {
	public static boolean enabled;
}
