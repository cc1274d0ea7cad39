package unnamed;

/**
 * An item or a piece of equipment, made from Config's tables. Kind 0 is equipment, 1 an item,
 * and 2 equipment given by a new game.
 */
public class ItemStat {
	public short kind;
	public short id;
	public short slot;
	public short attack;
	public short defence;
	public short price;

	public static ItemStat create(short kind, short id) {
		ItemStat s = new ItemStat();
		s.kind = kind;
		s.id = id;
		if (kind != 1) {
			s.slot = Config.itemTable[2][id];
			s.attack = Config.itemTable[3][id];
			s.defence = Config.itemTable[4][id];
			s.price = Config.itemTable[5][id];
		}
		return s;
	}

	public String getName() {
		return kind == 1 ? Config.itemNames[id] : Config.equipNames[id];
	}
}
