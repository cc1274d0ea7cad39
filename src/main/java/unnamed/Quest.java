package unnamed;

/**
 * A quest of the quest board. status: 0 open, 1 accepted, 99 done but not handed in, 100
 * finished. -32768 marks an absent reward part.
 */
public class Quest {
	public static Quest[] all;
	public int status;
	public short kind;
	public String title;
	public String description;
	public String acceptText;
	public String finishText;
	public short rewardType;
	public short rewardValue;
	public short bonusType;
	public short bonusValue;
	public short itemId;
	public short itemCount;
	public short equipId;
	public short equipCount;
}
