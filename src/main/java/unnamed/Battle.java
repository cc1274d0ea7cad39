package unnamed;

/**
 * The event runner. A map's events are lists of commands in scriptData, started at
 * scripts[event]. update() (state 16) runs the current event until a command opens a screen,
 * which returns to 16 when done, or until the event ends, which returns to play (4).
 */
public class Battle {
	// commands and their arguments; 0 ends the event
	static final int DIALOG = 1, CHOICE = 2, IF_CHOICE = 3, PAN = 5, FOCUS = 6, BOARD = 7,
	        MESSAGE = 8, TIMER = 9, FLAG = 10, IF_FLAG = 11, QUEST = 12, IF_QUEST = 13, EXIT = 14, MOVE = 15,
	        WAIT = 16, ACTION = 17;
	public static boolean active;
	public static Battle currentEvent;
	public static int actionCount;
	public static int moveCount;
	public static short[] flags;
	/**
	 * 0 kept, 1 reset by a new game, 2 reset on every map load.
	 */
	public static byte[] flagTypes;
	public static short[] scripts;
	public static short[] scriptData;
	public static String[] texts;
	public static short[][] textSigns;
	/**
	 * Every event blocks: it holds the actors' logic while its scripted moves and actions run.
	 */
	public boolean blocking = true;
	private int pc;

	public static void init() {
		flags = new short[64];
		flagTypes = new byte[64];
	}

	public static void loadMap(int mapId) {
		currentEvent = null;
		active = false;
		moveCount = 0;
		actionCount = 0;
	}

	/**
	 * Starts an event unless one is running.
	 */
	public static void start(int event) {
		if (currentEvent != null) {
			return;
		}
		currentEvent = new Battle();
		currentEvent.pc = scripts[event];
		ActorPlayer.inputLocked = true;
		GameScreen.setState(16);
	}

	public static void update() {
		active = true;
		Battle e = currentEvent;
		while ((e != null) && (GameScreen.state == 16)) {
			short[] d = scriptData;
			int op = d[e.pc];
			int a = e.pc + 1 < d.length ? d[e.pc + 1] : 0;
			switch (op) {
			case DIALOG:
				GameScreen.dialogMode = d[e.pc + 1];
				GameScreen.dialogActorId = d[e.pc + 2];
				GameScreen.dialogSide = d[e.pc + 3];
				GameScreen.effectId = d[e.pc + 4];
				GameScreen.dialogIndex = d[e.pc + 5];
				e.pc += 6;
				GameScreen.setState(15);
				return;
			case CHOICE:
				GameScreen.choiceSlot = (byte)a;
				e.pc += 2;
				GameScreen.setState(18);
				return;
			case IF_CHOICE:
				e.pc = GameData.choiceResults[a] == d[e.pc + 2] ? e.pc + 4 : d[e.pc + 3];
				break;
			case PAN:
				GameScreen.targetX = a << 8;
				GameScreen.targetY = d[e.pc + 2] << 8;
				GameScreen.cameraDist = d[e.pc + 3] << 8;
				e.pc += 4;
				GameScreen.setState(17);
				return;
			case FOCUS:
				GameScreen.focusIdx = GameScreen.findFocus(a);
				GameScreen.focusSlot = a;
				GameScreen.focusStep = -1;
				GameScreen.focusActor = GameScreen.getActor(a);
				e.pc += 2;
				GameScreen.setState(19);
				return;
			case BOARD:
				GameScreen.chapterIdx = a;
				e.pc += 2;
				GameScreen.setState(14);
				return;
			case MESSAGE:
				GameScreen.showMessage((byte)a, texts[d[e.pc + 2]], d[e.pc + 3]);
				e.pc += 4;
				break;
			case TIMER:
				GameScreen.counter = a * 1000;
				GameScreen.showTimer = a > 0;
				GameScreen.timerPaused = false;
				e.pc += 2;
				break;
			case FLAG:
				flags[a] = d[e.pc + 2];
				e.pc += 3;
				break;
			case IF_FLAG:
				e.pc = flags[a] == d[e.pc + 2] ? e.pc + 4 : d[e.pc + 3];
				break;
			case QUEST:
				Quest.all[a].status = d[e.pc + 2];
				e.pc += 3;
				break;
			case IF_QUEST:
				e.pc = Quest.all[a].status == d[e.pc + 2] ? e.pc + 4 : d[e.pc + 3];
				break;
			case EXIT:
				currentEvent = null;
				GameScreen.startExit(a, d[e.pc + 2], d[e.pc + 3], d[e.pc + 4], false);
				return;
			case MOVE:
				Actor m = GameScreen.getActor(a);
				m.moveTargetX = d[e.pc + 2];
				m.moveTargetY = d[e.pc + 3];
				m.moving = true;
				moveCount++;
				e.pc += 4;
				break;
			case ACTION:
				Actor t = GameScreen.getActor(a);
				t.playExpression(d[e.pc + 2]);
				t.actionTimer = d[e.pc + 3];
				t.acting = true;
				actionCount++;
				e.pc += 4;
				break;
			case WAIT:
				// The actors run in play until the last move or action ends; then they return
				// to 16 and the event goes on.
				if ((moveCount > 0) || (actionCount > 0)) {
					GameScreen.setState(4);
					return;
				}
				e.pc++;
				break;
			default:
				currentEvent = null;
				e = null;
			}
		}
		if ((currentEvent == null) && (GameScreen.state == 16)) {
			if (GameMap.introMode == 1) {
				GameScreen.gameMap.finishEntryScript();
			}
			GameScreen.setState(4);
		}
	}

	/**
	 * Called after an actor's move step: true until every scripted move has ended.
	 */
	public static boolean movesPending() {
		return moveCount > 0;
	}

	/**
	 * Called after an actor's action step: true until every scripted action has ended.
	 */
	public static boolean actionsPending() {
		return actionCount > 0;
	}

	public static Actor getActor(int actorId) {
		return GameScreen.getActor(actorId);
	}

	/**
	 * Applies a quest's reward as GameScreen.rewardText names it: the quests give EXP, gold, attack,
	 * items and equipment.
	 */
	public static void grantReward(int questId) {
		Quest q = Quest.all[questId];
		reward(q.rewardType, q.rewardValue);
		reward(q.bonusType, q.bonusValue);
		if (q.itemId != -32768) {
			RecordStore2.items[q.itemId] += q.itemCount;
		}
		if (q.equipId != -32768) {
			GameScreen.player.equip(ItemStat.create((short)0, q.equipId));
		}
	}

	private static void reward(int type, int value) {
		ActorPlayer p = GameScreen.player;
		switch (type) {
		case 14:
			p.gold += value;
			break;
		case 35:
			p.addExp(value);
			break;
		case 4:
			p.stats[4] += value;
			break;
		}
	}
}
