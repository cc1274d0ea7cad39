/*
 * Loads the game's static tables from /bin/data.bin and their strings from /bin/text.bin, then
 * reads one map's actors and focus sequences from /bin/actors.bin. loadStrings reads Quest.all and
 * choiceSigns, so it has to run after loadTables. loadMap also sizes GameScreen's per-actor arrays
 * to the new actor count. Every table lives in static fields, so the most recent load replaces the
 * one before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's tables: npc types, animations, text styles, quests, stages and questions from
 * /bin/data.bin and /bin/text.bin, and the actors and focus sequences of the map being loaded from
 * /bin/actors.bin.
 */
public class GameData {
	private static GameData instance;
	public static int actorCount;
	public static short[] actorData;
	public static int[] actorOffsets;
	public static short[] npcTypes;
	public static int animationCount;
	public static Animation[] animations;
	public static Sprite[] sprites;
	public static short[][] mapAnimations;
	public static int mapSpriteCount;
	public static short[][] textStyles;
	public static short portraitIndex;
	public static short expressionIndex;
	public static String[] choiceTitles;
	public static short[][] choiceSigns;
	public static String[][] choiceOptions;
	public static int[] choiceResults;
	public static byte flags;
	public static int focusCount;
	public static int[] focusSizes;
	public static int[] focusLengths;
	public static short[][] focusActors;
	/**
	 * Per focus sequence and actor: pairs of direction and frame count, walked by
	 * Actor.stepFocus.
	 */
	public static short[][][] sceneData;
	/**
	 * Fields of one actor data entry.
	 */
	public static final int ENTRY_SIZE = 16;

	/**
	 * init and loadMap are instance methods, reached through this single, lazily made instance.
	 */
	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	/**
	 * Only the counts are zeroed; the arrays of an earlier map stay until loadMap replaces them.
	 */
	public void init() {
		actorCount = 0;
		focusCount = 0;
	}

	/**
	 * "".getClass() is String's class, so the name is looked up from the root of the application's
	 * resources.
	 */
	static DataInputStream open(String name) {
		return new DataInputStream("".getClass().getResourceAsStream(name));
	}

	/**
	 * Reads a short count, then that many shorts. For example, the shorts 2, 5, 7 give {5, 7}.
	 */
	static short[] readShorts(DataInputStream in) throws IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	/**
	 * The reads follow the file's layout field by field, so reordering any of them shifts every
	 * later value.
	 */
	public static void loadTables() {
		try {
			DataInputStream in = open("/bin/data.bin");
			npcTypes = readShorts(in);
			animationCount = in.readShort();
			animations = new Animation[animationCount];
			sprites = new Sprite[in.readShort()];
			mapSpriteCount = in.readShort();
			// This count and the later ones for text styles, stages and choices are single bytes,
			// unlike the short counts.
			mapAnimations = new short[in.readByte()][];
			for (int i = 0; i < mapAnimations.length; i++) {
				mapAnimations[i] = readShorts(in);
			}
			textStyles = new short[in.readByte()][];
			for (int i = 0; i < textStyles.length; i++) {
				textStyles[i] = new short[] { in.readShort(), in.readShort() };
			}
			portraitIndex = in.readShort();
			expressionIndex = in.readShort();
			flags = in.readByte();
			short[] types = readShorts(in);
			// Each type is narrowed to a byte and copied into Battle.flagTypes, which has to be at
			// least as long as this list.
			for (int i = 0; i < types.length; i++) {
				Battle.flagTypes[i] = (byte)types[i];
			}
			Quest.all = new Quest[in.readShort()];
			for (int i = 0; i < Quest.all.length; i++) {
				Quest q = Quest.all[i] = new Quest();
				q.kind = in.readShort();
				q.rewardType = in.readShort();
				q.rewardValue = in.readShort();
				q.bonusType = in.readShort();
				q.bonusValue = in.readShort();
				q.itemId = in.readShort();
				q.itemCount = in.readShort();
				q.equipId = in.readShort();
				q.equipCount = in.readShort();
			}
			Stage.all = new Stage[in.readByte()];
			for (int i = 0; i < Stage.all.length; i++) {
				Stage.all[i] = new Stage();
				Stage.all[i].questIds = readShorts(in);
				Stage.all[i].questCount = Stage.all[i].questIds.length;
			}
			choiceSigns = new short[in.readByte()][];
			for (int i = 0; i < choiceSigns.length; i++) {
				choiceSigns[i] = readShorts(in);
			}
			// One zeroed result slot per choice, indexed like choiceSigns.
			choiceResults = new int[choiceSigns.length];
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strings come in quest order (title, description, accept text, finish text), then each
	 * choice's title and options.
	 */
	public static void loadStrings() {
		try {
			DataInputStream in = open("/bin/text.bin");
			for (int i = 0; i < Quest.all.length; i++) {
				Quest q = Quest.all[i];
				q.title = in.readUTF();
				q.description = in.readUTF();
				q.acceptText = in.readUTF();
				q.finishText = in.readUTF();
			}
			choiceTitles = new String[choiceSigns.length];
			choiceOptions = new String[choiceSigns.length][];
			for (int i = 0; i < choiceTitles.length; i++) {
				choiceTitles[i] = in.readUTF();
				choiceOptions[i] = MenuData.readTexts(in);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the map's actor entries and focus sequences, and sizes GameScreen's per-actor tables.
	 */
	public void loadMap(int mapId) {
		try {
			DataInputStream in = open("/bin/actors.bin");
			// Each earlier map's block is prefixed by its byte length as an int, and skipping
			// reads past it. For example, mapId 2 skips two blocks.
			for (int m = 0; m < mapId; m++) {
				in.readFully(new byte[in.readInt()]);
			}
			// The current block's length is read only to move past it.
			in.readInt();
			actorCount = in.readShort();
			// Actor entries are ENTRY_SIZE shorts each, so actor 3's entry starts at offset 48.
			actorData = new short[actorCount * ENTRY_SIZE];
			actorOffsets = new int[actorCount];
			for (int i = 0; i < actorData.length; i++) {
				actorData[i] = in.readShort();
			}
			for (int i = 0; i < actorCount; i++) {
				actorOffsets[i] = i * ENTRY_SIZE;
			}
			focusCount = in.readByte();
			focusSizes = new int[focusCount];
			focusLengths = new int[focusCount];
			focusActors = new short[focusCount][];
			sceneData = new short[focusCount][][];
			for (int i = 0; i < focusCount; i++) {
				focusLengths[i] = in.readShort();
				focusActors[i] = readShorts(in);
				focusSizes[i] = focusActors[i].length;
				// Each sequence keeps one scene row per actor it lists.
				sceneData[i] = new short[focusSizes[i]][];
				for (int j = 0; j < focusSizes[i]; j++) {
					sceneData[i][j] = readShorts(in);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// These are outside the try, so GameScreen's tables are made even after a read error,
		// sized by whatever actorCount holds then.
		GameScreen.actorSlot = new short[actorCount];
		GameScreen.actorMask = new long[actorCount];
	}
}
