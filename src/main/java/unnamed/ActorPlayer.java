package unnamed;

/**
 * The player: walks with the arrows, talks to the actor in front or strikes with fire. Stats: 0
 * HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defence, 11 EXP to the next level, 19 level, 35 EXP,
 * 37 HP and MP restored on each map change.
 */
public class ActorPlayer extends Actor {
	public static boolean inputLocked;
	public boolean dead;
	public int gold;
	public String expText = "";
	public int regenTimer;
	/**
	 * 0 on foot, 17 on the world map.
	 */
	public int action;
	private int attackTimer;

	public ActorPlayer() {
		color = 0xF0F0F0;
	}

	/**
	 * Takes the position and flags of the map's entry 0; the stats stay.
	 */
	public boolean spawn(int slot, int actorId, boolean ignoreFlags) {
		short[] s = stats;
		stats = new short[40];
		super.spawn(slot, actorId, true);
		stats = s;
		return true;
	}

	public void initNewGame() {
		stats = new short[40];
		stats[0] = stats[1] = 100;
		stats[2] = stats[3] = 30;
		stats[4] = 10;
		stats[5] = 3;
		stats[11] = 100;
		stats[19] = 1;
		stats[37] = 20;
		gold = Config.itemTable[1][0];
		RecordStore2.items = new short[16];
		dead = false;
		for (int i = 0; i < RecordStore2.equipped.length; i++) {
			stats[4] += RecordStore2.equipped[i].attack;
			stats[5] += RecordStore2.equipped[i].defence;
		}
		addExp(0);
	}

	/**
	 * Puts on a piece of equipment in its slot; its attack and defence replace the old one's.
	 */
	public void equip(ItemStat item) {
		ItemStat old = RecordStore2.equipped[item.slot];
		stats[4] -= old.attack;
		stats[5] -= old.defence;
		RecordStore2.equipped[item.slot] = item;
		stats[4] += item.attack;
		stats[5] += item.defence;
	}

	public void restoreStat(int value, boolean full) {
		stats[0] = (short)(full ? stats[1] : Math.min(stats[1], stats[0] + value));
		stats[2] = (short)(full ? stats[3] : Math.min(stats[3], stats[2] + value));
	}

	public void regenerate() {
		restoreStat(1, false);
	}

	public void addExp(int value) {
		stats[35] += value;
		while (stats[35] >= stats[11]) {
			stats[35] -= stats[11];
			levelUp();
		}
		expText = new StringBuffer(String.valueOf(stats[35])).append("/").append(stats[11]).toString();
	}

	public void levelUp() {
		stats[19]++;
		stats[1] += 20;
		stats[3] += 5;
		stats[4] += 2;
		stats[5] += 1;
		stats[11] += 50;
		restoreStat(0, true);
	}

	public void hurt(int damage) {
		super.hurt(damage);
		Panel.flashCount = 2;
		Panel.flashTime = 3;
		if (stats[0] <= 0) {
			stats[0] = 0;
			dead = true;
		}
	}

	public void setPosition(int x, int y) {
		posX = x << 8;
		posY = y << 8;
	}

	public void setDirection(int d) {
		direction = d;
	}

	public void setAction(int action, int arg, boolean force) {
		this.action = action;
		attackTimer = 0;
		vx = 0;
		vy = 0;
	}

	public void copyFrom(ActorPlayer p) {
		stats = new short[40];
		System.arraycopy(p.stats, 0, stats, 0, 40);
		gold = p.gold;
		direction = p.direction;
		dead = false;
		addExp(0);
	}

	public void resetFocus() {
		focusOrder = -1;
		focusTimer = 0;
	}

	public void addFlags(int f) {
		flags |= f;
	}

	public void updateLogic() {
		Actor.counter++;
		vx = 0;
		vy = 0;
		if (attackTimer > 0) {
			attackTimer--;
		}
		if (inputLocked || dead) {
			return;
		}
		int keys = Input.keys;
		for (int bit = 1; bit <= 8; bit <<= 1) {
			if (Input.pressed(bit)) {
				keys |= bit;
			}
		}
		int speed = action == 17 ? 3 : 2;
		if ((keys & 1) != 0) {
			vy = -speed;
			direction = 0;
		} else if ((keys & 2) != 0) {
			vy = speed;
			direction = 1;
		}
		if ((keys & 4) != 0) {
			vx = -speed;
			direction = 2;
		} else if ((keys & 8) != 0) {
			vx = speed;
			direction = 3;
		}
		if (Input.pressed(16384) && (action != 17) && (attackTimer == 0)) {
			strike();
		}
	}

	/**
	 * Talks to an actor in front that has an event, or else hits the enemies in front and those
	 * that stand on the player (their 12 x 16 bodies overlap).
	 */
	private void strike() {
		for (int i = GameScreen.actorHead; i >= 0; i = GameScreen.actorNext[i]) {
			Actor a = GameScreen.actors[i];
			int dx = (a.posX - posX) >> 8;
			int dy = (a.posY - posY) >> 8;
			if ((a != this) && (a.depth >= 0) && (((Math.abs(dx - DX[direction] * 14) < 12) && (Math.abs(dy - DY[direction] * 14) < 14))
					|| ((a instanceof ActorEnemy) && (Math.abs(dx) < 12) && (Math.abs(dy) < 16)))) {
				if (a instanceof ActorEnemy) {
					a.hurt(Math.max(1, stats[4] - a.stats[5]));
				} else if (a.field(4) >= 0) {
					vx = 0;
					vy = 0;
					a.direction = direction ^ 1;
					Battle.start(a.field(4));
					return;
				}
			}
		}
		attackTimer = 6;
	}
}
