package unnamed;

/**
 * A chapter of the quest board: the quests it lists. Stage.all[chapter - 1].
 */
public class Stage {
	public static Stage[] all;
	public short[] questIds;
	public int questCount;
}
