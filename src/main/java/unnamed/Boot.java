package unnamed;

/**
 * Constructed once by GameScreen at start; it has no duty of its own.
 */
public final class Boot {
	public Boot() {
	}
}
