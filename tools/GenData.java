// Writes the game's data files and placeholder images into src/main/resources.
// Run from the project root: java tools/GenData.java
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Each writer fills a DataOutputStream over an in-memory buffer, big-endian as DataOutputStream
 * always is, and passes the finished bytes to save. writeWorld and its helpers share the static
 * out and bytes below, while writeMenu and writeTune use their own locals.
 */
public class GenData {
	/**
	 * The path is relative, so the files land under whatever directory the JVM was started in.
	 */
	static final String OUT = "src/main/resources/";

	public static void main(String[] args) throws IOException {
		// FileOutputStream does not create folders, so these three must exist before any save.
		// mkdirs simply returns false when they already exist, so a rerun overwrites the files in
		// place.
		new File(OUT + "bin").mkdirs();
		new File(OUT + "img").mkdirs();
		new File(OUT + "snd").mkdirs();
		writeWorld();
		writeMenu();
		writeImages();
	}

	/**
	 * The path is taken relative to OUT, and the whole buffer is written in one call.
	 */
	static void save(String path, ByteArrayOutputStream bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(OUT + path);
		bytes.writeTo(out);
		out.close();
	}

	// ---- the world: tables, texts, items, maps, animations, actors, events ----
	static DataOutputStream out;
	/**
	 * Every section of writeWorld calls begin first. Otherwise the next file would also carry the
	 * previous file's bytes, because save does not reset the buffer.
	 */
	static ByteArrayOutputStream bytes;

	static void begin() {
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
	}

	/**
	 * Writes the count as a short, then each value as a short. writeShort keeps only the low 16
	 * bits, so for example {0, 1} becomes 00 02 00 00 00 01.
	 */
	static void shorts(DataOutputStream o, int[] v) throws IOException {
		o.writeShort(v.length);
		for (int i = 0; i < v.length; i++) {
			o.writeShort(v[i]);
		}
	}

	/**
	 * -32768 is the smallest value a short can hold, so it passes through writeShort unchanged and
	 * marks an empty slot in a quest row.
	 */
	static final int NONE = -32768;
	// equipment: name, slot, attack, defence, price
	static final Object[][] EQUIPMENT = {
		{"Kiếm gỗ", 0, 2, 0, 0}, {"Áo giáp da", 1, 0, 3, 80}, {"Kiếm sắt", 0, 6, 0, 120},
		{"Giáp sắt", 1, 0, 6, 300}, {"Áo vải", 1, 0, 1, 0}};

	static void writeWorld() throws IOException {
		// data.bin: npc types by npc id (0 player, 1 elder, 2 quest giver, 3 wolf, 4 exit, 5
		// wanderer, 6 stranger), animations, map sprites, text styles, flag types, quests, stages,
		// question signs
		begin();
		shorts(out, new int[] {0, 3, 9, 4, 81, 7, 8});
		out.writeShort(2);
		out.writeShort(5);
		out.writeShort(3);
		// One list per map; the 22 must match the map count used in writeMaps, writeActors and
		// writeScripts.
		out.writeByte(22);
		for (int m = 0; m < 22; m++) {
			shorts(out, new int[] {0, 1});
		}
		int[][] styles = {{0, 0}, {1, 0}, {2, 1}, {3, 0}};
		// The style count is a byte, followed by two shorts per style.
		out.writeByte(styles.length);
		for (int i = 0; i < styles.length; i++) {
			out.writeShort(styles[i][0]);
			out.writeShort(styles[i][1]);
		}
		out.writeShort(0);
		out.writeShort(1);
		out.writeByte(0);
		// Only flags 1 and 2 get a non-zero type, and those are the two flags that the map 1 and
		// map 0 scripts test and set.
		int[] flagTypes = new int[64];
		flagTypes[1] = 1;
		flagTypes[2] = 2;
		shorts(out, flagTypes);
		// kind, reward, value, bonus, value, item, count, equipment, count
		int[][] quests = {{0, 35, 60, 14, 100, NONE, 0, NONE, 0}, {1, 4, 3, NONE, 0, 0, 2, 1, 1}};
		// Rows carry no length of their own, so the reader must assume 9 shorts per quest. Adding
		// a column means changing the inner loop and the reader together.
		out.writeShort(quests.length);
		for (int i = 0; i < quests.length; i++) {
			for (int j = 0; j < 9; j++) {
				out.writeShort(quests[i][j]);
			}
		}
		out.writeByte(1);
		shorts(out, new int[] {0, 1});
		out.writeByte(1);
		shorts(out, new int[] {0, 2, 1});
		save("bin/data.bin", bytes);

		begin();
		String[][] questTexts = {
			{"Diệt sói", "Con sói ở phía đông làng đang quấy phá. Hãy diệt nó.", "Hãy đi về phía đông và diệt con sói.", "Con đã diệt được con sói. Cảm ơn con!"},
			{"Hỏi thăm", "Hãy hỏi thăm người đi dạo trong làng.", "Người đi dạo ở phía bắc làng.", "Người đi dạo vẫn khỏe. Tốt lắm!"}};
		// There are four strings per quest and no count, so the number of rows here must stay
		// equal to the quest count written in data.bin.
		for (int i = 0; i < questTexts.length; i++) {
			for (int j = 0; j < 4; j++) {
				out.writeUTF(questTexts[i][j]);
			}
		}
		// writeUTF writes a 2-byte length and then modified UTF-8. Vietnamese letters take two or
		// three bytes each, so the byte length exceeds the character count.
		out.writeUTF("Con có muốn giúp làng ta không?");
		writeTexts(out, new String[] {"Có", "Không", "Để sau"});
		save("bin/text.bin", bytes);

		// config.bin: shop, new game {gold, level, slot, id, slot, id}, slot, attack, defence, price
		begin();
		out.writeByte(6);
		shorts(out, new int[] {1, 2, 3});
		shorts(out, new int[] {50, 1, 0, 0, 1, 4});
		// Transposes columns 1 to 4 (slot, attack, defence, price) into four short lists. For
		// example, attack becomes {2, 0, 6, 0, 0}. The Integer casts work because the table's int
		// literals were autoboxed.
		for (int col = 1; col <= 4; col++) {
			int[] row = new int[EQUIPMENT.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = ((Integer)EQUIPMENT[i][col]).intValue();
			}
			shorts(out, row);
		}
		// The names follow with a byte count, so the table can hold at most 255 items.
		out.writeByte(EQUIPMENT.length);
		for (int i = 0; i < EQUIPMENT.length; i++) {
			out.writeUTF((String)EQUIPMENT[i][0]);
		}
		writeTexts(out, new String[] {"Bình máu", "Bình phép"});
		save("bin/config.bin", bytes);

		writeMaps();
		writeAnimations();
		writeActors();
		writeScripts();
	}

	// map.bin in the layout GameScreen reads: a skipped table, the terrain records, the back and
	// front object parts, and the map sprites {w, h, argb}
	static void writeMaps() throws IOException {
		// Terrain goes into its own buffer first, so that its offsets can be written ahead of it.
		ByteArrayOutputStream terrain = new ByteArrayOutputStream();
		// There are 23 entries: the start of each of the 22 maps, plus the end. Map m is therefore
		// offsets[m + 1] - offsets[m] bytes long.
		int[] offsets = new int[23];
		for (int m = 0; m < 22; m++) {
			offsets[m] = terrain.size();
			// Each record is an 8-byte header plus 3 layers × cols × rows bytes. For map 0 that is
			// 8 + 3×48×40 = 5768 bytes.
			int cols = m == 0 ? 48 : m == 1 ? 30 : m == 17 ? 24 : 8;
			int rows = m == 0 ? 40 : m == 1 ? 30 : m == 17 ? 24 : 10;
			DataOutputStream t = new DataOutputStream(terrain);
			t.writeShort(cols);
			t.writeShort(rows);
			t.writeByte(16);
			t.writeByte(16);
			// The map number is capped at 2, so maps 2 to 21 all share the same value.
			t.writeByte(m < 2 ? m : 2);
			t.writeByte(m < 2 ? m : 2);
			for (int layer = 0; layer < 3; layer++) {
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						int v = 0;
						if (layer == 0) {
							// Map 17 gets a line of 3 wherever (c + r) % 7 == 0, on a ground of 5.
							// Other maps get 2 along the middle row and column 10, on 1. An 8-wide
							// map has no column 10, so only its row 5 gets 2.
							v = m == 17 ? ((c + r) % 7 == 0 ? 3 : 5) : (r == rows / 2 || c == 10 ? 2 : 1);
						} else if (layer == 1) {
							// Scatters 5 wherever (7c + 3r) % 23 == 0, for example at (0, 0) and
							// at c=2, r=3 (14 + 9 = 23). Map 17 gets none.
							v = m != 17 && (c * 7 + r * 3) % 23 == 0 ? 5 : 0;
						} else if (m == 0 && c >= 20 && c < 24 && r >= 4 && r < 8) {
							v = 3;
						}
						// writeByte keeps only the low 8 bits; every value here is under 256.
						t.writeByte(v);
					}
				}
			}
		}
		offsets[22] = terrain.size();
		begin();
		out.writeByte(0);
		out.writeInt(0);
		// The offsets are written as ints and counted from the start of the terrain block, not
		// from the start of the file.
		out.writeByte(22);
		for (int i = 0; i < 23; i++) {
			out.writeInt(offsets[i]);
		}
		terrain.writeTo(out);
		// back parts: trees' trunks and rocks; front parts: tree crowns that sway
		writeParts(new int[][][] {
			{{0, 1}, {5, 5, 9, 3, 14, 12, 30, 20, 36, 30, 4, 28}, {0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0}},
			{{0}, {4, 4, 22, 6, 8, 24}, {0, 0, 0, 0, 0, 1}},
			{{}, {}, {}}});
		writeParts(new int[][][] {
			{{2}, {5, 4, 9, 2, 14, 11, 36, 29, 4, 27}, {0, 0, 0, 1, 0, 0, 0, 1, 0, 0}},
			{{2}, {4, 3, 22, 5, 8, 23}, {0, 0, 0, 0, 0, 0}},
			{{}, {}, {}}});
		// The top byte is alpha, so the crown sprite, with 0xC0, is partly transparent.
		int[][] sprites = {{14, 16, 0xFF6B4226}, {16, 12, 0xFF808080}, {32, 24, 0xC0205A20}};
		sprites(sprites);
		save("bin/map.bin", bytes);
	}

	// sprites {w, h, argb}: their offsets, then the records of 8 bytes
	static void sprites(int[][] sprites) throws IOException {
		// Writes length + 1 offsets spaced 8 bytes apart, because each record is short + short +
		// int. Three sprites give 0, 8, 16, 24. No count is written here: animation.bin writes its
		// own count first, and map.bin writes none.
		for (int i = 0; i <= sprites.length; i++) {
			out.writeInt(i * 8);
		}
		for (int i = 0; i < sprites.length; i++) {
			out.writeShort(sprites[i][0]);
			out.writeShort(sprites[i][1]);
			out.writeInt(sprites[i][2]);
		}
	}

	// each part: {sprite ids}, {tile x, y per placement}, {object, mirrored per placement}; an
	// object's frames are vertical offsets
	static void writeParts(int[][][] parts) throws IOException {
		// Parts are buffered separately so that the offset table can go in front of them.
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		int[] offsets = new int[parts.length + 1];
		for (int p = 0; p < parts.length; p++) {
			offsets[p] = block.size();
			DataOutputStream b = new DataOutputStream(block);
			int[] ids = parts[p][0];
			b.writeByte(ids.length);
			for (int i = 0; i < ids.length; i++) {
				b.writeShort(ids[i]);
			}
			for (int i = 0; i < ids.length; i++) {
				// Only sprite 2, the crown, gets the frames {0, 0, 1, 1}; every other sprite gets
				// an empty list. Only the front parts use sprite 2.
				shorts(b, ids[i] == 2 ? new int[] {0, 0, 1, 1} : new int[0]);
			}
			// The count byte is half the array length, which is the number of placements.
			b.writeByte(parts[p][1].length / 2);
			for (int i = 0; i < parts[p][1].length; i++) {
				b.writeByte(parts[p][1][i]);
			}
			b.writeByte(parts[p][2].length / 2);
			for (int i = 0; i < parts[p][2].length; i++) {
				b.writeByte(parts[p][2][i]);
			}
		}
		offsets[parts.length] = block.size();
		out.writeByte(parts.length);
		for (int i = 0; i < offsets.length; i++) {
			out.writeInt(offsets[i]);
		}
		block.writeTo(out);
	}

	// animation.bin: sprites {w, h, argb}, then animations: sequences of frames {duration, parts
	// (sprite, dx, dy)}. 0 the portraits (0 elder, 1 player), 1 the expressions (0 surprise, 1
	// question, 2 joy)
	static void writeAnimations() throws IOException {
		begin();
		int[][] sprites = {{24, 24, 0xFFC8A064}, {24, 24, 0xFF6496C8}, {6, 8, 0xFFFFFF00}, {6, 8, 0xFF40A0FF}, {6, 8, 0xFFFF4060}};
		out.writeShort(sprites.length);
		sprites(sprites);
		ByteArrayOutputStream anims = new ByteArrayOutputStream();
		// offsets[0] stays at its default of 0. The third entry marks the end of the last
		// animation.
		int[] offsets = new int[3];
		DataOutputStream a = new DataOutputStream(anims);
		// Every frame is a byte 1 followed by four shorts, 9 bytes in all. Animation 0 is
		// therefore 1 + 2×(1 + 2×9) = 39 bytes, so offsets[1] = 39.
		a.writeByte(2);
		for (int s = 0; s < 2; s++) {
			a.writeByte(2);
			// Sprite s is used for portrait s, and the two frames differ only in dy (-26, then
			// -27).
			int[][] frames = {{8, s, -12, -26}, {8, s, -12, -27}};
			for (int f = 0; f < 2; f++) {
				a.writeByte(1);
				for (int k = 0; k < 4; k++) {
					a.writeShort(frames[f][k]);
				}
			}
		}
		offsets[1] = anims.size();
		a.writeByte(3);
		for (int s = 0; s < 3; s++) {
			// Each of the three expressions is 1 + 4×9 = 37 bytes, so offsets[2] = 39 + 1 + 3×37 =
			// 151.
			a.writeByte(4);
			for (int f = 0; f < 4; f++) {
				a.writeByte(1);
				a.writeShort(5);
				// Expression s draws sprite 2 + s. The dy alternates between -8 and -10, because f
				// % 2 * 2 evaluates as (f % 2) * 2.
				a.writeShort(2 + s);
				a.writeShort(-3);
				a.writeShort(-8 - f % 2 * 2);
			}
		}
		offsets[2] = anims.size();
		// Two animations are counted, but three offsets follow, the last one marking the end.
		out.writeShort(2);
		for (int i = 0; i < 3; i++) {
			out.writeInt(offsets[i]);
		}
		anims.writeTo(out);
		save("bin/animation.bin", bytes);
	}

	// actor entry: npc, HP, flags, mode, event, attack, reward, direction, x, y, area x0, y0, x1,
	// y1, unused, focus camera mode
	static int[] actor(int npc, int hp, int flags, int mode, int event, int atk, int reward, int x, int y, int x0, int y0, int x1, int y1) {
		// direction is fixed at 1, and the last two fields at 0. Since the parameter list skips
		// direction, x and y land at indexes 8 and 9.
		return new int[] {npc, hp, flags, mode, event, atk, reward, 1, x, y, x0, y0, x1, y1, 0, 0};
	}

	static void writeActors() throws IOException {
		begin();
		// Each map's block is prefixed with its byte size as an int, so a reader can skip over
		// maps.
		for (int m = 0; m < 22; m++) {
			int[][] actors;
			int[][][] focus = {};
			if (m == 0) {
				// The player's area is the map's size in pixels at 16-pixel tiles: 48×16 = 768 and
				// 40×16 = 640. Map 1 gets 480, map 17 gets 384, and the rest get 128 × 160.
				actors = new int[][] {actor(0, 0, 0xC, 0, -1, 0, 0, 100, 120, 0, 0, 768, 640),
					actor(1, 10, 0x8, 0, 0, 0, 0, 160, 100, 140, 80, 180, 120),
					actor(2, 10, 0x8, 0, 1, 0, 0, 220, 150, 200, 130, 240, 170),
					actor(3, 30, 0x48, 0, 2, 8, 30, 420, 300, 300, 200, 560, 420),
					actor(4, 0, 0x8, 0, 3, 0, 0, 752, 320, 736, 296, 768, 344),
					actor(5, 10, 0x1C, 1, 4, 0, 0, 300, 120, 240, 80, 380, 200)};
			} else if (m == 1) {
				actors = new int[][] {actor(0, 0, 0xC, 0, -1, 0, 0, 40, 240, 0, 0, 480, 480),
					actor(6, 10, 0x8, 0, -1, 0, 0, 240, 200, 200, 160, 360, 300),
					actor(4, 0, 0x8, 0, 1, 0, 0, 6, 240, 0, 216, 16, 264),
					actor(4, 0, 0x8, 0, 2, 0, 0, 472, 240, 464, 216, 480, 264)};
				// The second list {1} has one entry, so exactly one list must follow it. The loop
				// reads focus[i][2 + j] once for each entry, and a missing list would throw
				// ArrayIndexOutOfBoundsException.
				focus = new int[][][] {{{61}, {1}, {3, 30, 1, 30}}};
			} else if (m == 17) {
				actors = new int[][] {actor(0, 0, 0xC, 0, -1, 0, 0, 190, 190, 0, 0, 384, 384),
					actor(4, 0, 0x8, 0, 0, 0, 0, 100, 100, 90, 88, 110, 108)};
			} else {
				actors = new int[][] {actor(0, 0, 0xC, 0, -1, 0, 0, 64, 80, 0, 0, 128, 160)};
			}
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(block);
			b.writeShort(actors.length);
			for (int i = 0; i < actors.length; i++) {
				// Each actor is 16 shorts with no length field, so the reader must assume 16.
				for (int f = 0; f < 16; f++) {
					b.writeShort(actors[i][f]);
				}
			}
			b.writeByte(focus.length);
			for (int i = 0; i < focus.length; i++) {
				b.writeShort(focus[i][0][0]);
				shorts(b, focus[i][1]);
				for (int j = 0; j < focus[i][1].length; j++) {
					shorts(b, focus[i][2 + j]);
				}
			}
			out.writeInt(block.size());
			block.writeTo(out);
		}
		save("bin/actors.bin", bytes);
	}

	// event commands, as Battle reads them; "name:" marks a label and "@name" jumps to it
	static final int END = 0, DIALOG = 1, CHOICE = 2, IF_CHOICE = 3, PAN = 5, FOCUS = 6, BOARD = 7,
		MESSAGE = 8, TIMER = 9, FLAG = 10, IF_FLAG = 11, QUEST = 12, IF_QUEST = 13, EXIT = 14, MOVE = 15,
		WAIT = 16, ACTION = 17;

	static void writeScripts() throws IOException {
		begin();
		for (int m = 0; m < 22; m++) {
			// Stays -1 everywhere except map 1, which names event 0.
			int entry = -1;
			Object[][] events = {};
			Object[][] texts = {};
			if (m == 0) {
				texts = new Object[][] {
					{"Chào con! Hãy cẩn thận với con sói ở phía đông làng.", new int[] {0, 1, 1, 27, 2, 1, 34, 3, 0}},
					{"Tốt lắm! Hãy đến gặp trưởng làng ở bên cạnh.", new int[] {}},
					{"Thật đáng tiếc. Ta sẽ tự lo vậy.", new int[] {}},
					{"Được, ta sẽ chờ con.", new int[] {}},
					{"Trưởng làng: Hãy xem các nhiệm vụ.", new int[] {}},
					{"Nhiệm vụ đã xong! Hãy quay lại gặp trưởng làng.", new int[] {}},
					{"Tôi đi dạo quanh làng. Giờ tôi về nhà đây.", new int[] {23, 0, 0}},
					{"Hãy cẩn thận nhé.", new int[] {}}};
				// The five events are indexed 0 to 4, the same values as the event fields of the
				// map 0 actors.
				events = new Object[][] {
					{IF_FLAG, 2, 0, "@again", FLAG, 2, 1, ACTION, 1, 2, 20, WAIT,
						DIALOG, 0, 1, 0, 0, 0, CHOICE, 0,
						IF_CHOICE, 0, 0, "@no", DIALOG, 0, 1, 0, 0, 1, END,
						"no:", IF_CHOICE, 0, 1, "@later", DIALOG, 0, 1, 0, 0, 2, END,
						"later:", DIALOG, 0, 1, 0, 0, 3, END,
						"again:", DIALOG, 0, 1, 0, 0, 7, END},
					{DIALOG, 0, 2, 1, 1, 4, BOARD, 1, END},
					{IF_QUEST, 0, 1, "@end", QUEST, 0, 99, MESSAGE, 2, 5, 100, "end:", END},
					{EXIT, 1, 40, 240, 8},
					{DIALOG, 0, 5, 0, -1, 6, MOVE, 5, 300, 120, WAIT,
						IF_QUEST, 1, 1, "@end", QUEST, 1, 99, MESSAGE, 2, 5, 100, "end:", END}};
			} else if (m == 1) {
				entry = 0;
				texts = new Object[][] {{"Có người lạ! Phải ra khỏi đây trước khi hết giờ.", new int[] {}}};
				events = new Object[][] {
					{IF_FLAG, 1, 0, "@end", FLAG, 1, 1, PAN, 400, 120, 5, FOCUS, 1, MESSAGE, 2, 0, 110, TIMER, 60, "end:", END},
					{TIMER, 0, EXIT, 0, 720, 320, 4},
					{TIMER, 0, EXIT, 17, 120, 98, 2}};
			} else if (m == 17) {
				events = new Object[][] {{EXIT, 1, 440, 240, 4}};
			}
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(block);
			b.writeShort(entry);
			java.util.List<Integer> data = new java.util.ArrayList<Integer>();
			// Each event's start is its index in the flat data list that all events of the map
			// share.
			int[] starts = new int[events.length];
			for (int e = 0; e < events.length; e++) {
				starts[e] = data.size();
				// Labels are kept per event, so events 2 and 4 can both use "end". Their
				// positions, however, are absolute indexes into data.
				java.util.Map<String, Integer> labels = new java.util.HashMap<String, Integer>();
				// Two passes handle forward jumps. The first pass only counts positions and
				// records labels, using 0 for any jump. The second pass stores the values, with
				// the labels now resolved.
				for (int pass = 0; pass < 2; pass++) {
					int pc = starts[e];
					for (int i = 0; i < events[e].length; i++) {
						Object o = events[e][i];
						if (o instanceof String && ((String)o).endsWith(":")) {
							labels.put(((String)o).substring(0, ((String)o).length() - 1), pc);
							continue;
						}
						// A jump to a label that is never defined makes labels.get return null,
						// and the unboxing then throws NullPointerException. For example, in map 1
						// event 0, 19 values come before "end:", so "@end" becomes 19.
						int v = o instanceof String ? pass == 0 ? 0 : labels.get(((String)o).substring(1)) : (Integer)o;
						if (pass == 1) {
							data.add(v);
						}
						pc++;
					}
				}
			}
			// The start table comes first, then all events of the map flattened into one list.
			shorts(b, starts);
			shorts(b, data.stream().mapToInt(Integer::intValue).toArray());
			b.writeShort(texts.length);
			for (int i = 0; i < texts.length; i++) {
				b.writeUTF((String)texts[i][0]);
				shorts(b, (int[])texts[i][1]);
			}
			out.writeInt(block.size());
			block.writeTo(out);
		}
		save("bin/script.bin", bytes);
	}

	// ---- menu, help, about, links, notices (MenuData, Story) ----
	static void writeMenu() throws IOException {
		// These locals shadow the static fields, so the menu and story files never touch the world
		// buffer.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeTexts(out, new String[] {
			"Phím mũi tên hoặc 2, 4, 6, 8: đi lại. Phím 5: tấn công, nói chuyện. Phím mềm trái: tạm dừng, cửa hàng. Phím mềm phải: quay lại. Làm nhiệm vụ để nhận thưởng và lên cấp.",
			"Trợ giúp",
			"Đi lại bằng phím mũi tên, tấn công bằng phím 5. Nói chuyện với mọi người để nhận nhiệm vụ."});
		writeTexts(out, new String[] {"Trò chơi nhập vai hành động\nPhiên bản 1.0\n\nCảm ơn bạn đã chơi!"});
		writeTexts(out, new String[] {"Trò chơi hay", "http://localhost/games", "Trò chơi mới", "http://localhost/new"});
		writeTexts(out, new String[] {"Tải thêm trò chơi hay cho điện thoại của bạn."});
		out.writeBoolean(false);
		save("bin/menu.bin", bytes);

		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeUTF("http://localhost/games");
		out.writeUTF("http://localhost/help");
		writeTexts(out, new String[] {
			"Trò chơi có nội dung trả phí. Chấp nhận để đồng ý và tiếp tục.",
			"Chưa được thanh toán, bạn chưa nhận được vật phẩm.",
			"Dùng bùa hồi sinh để sống lại với đầy máu?",
			"Mua gói vật phẩm hỗ trợ?",
			"Mở khóa toàn bộ trò chơi?"});
		save("bin/story.bin", bytes);
		writeTune();
	}

	/**
	 * The count is a byte, so at most 255 strings fit. writeUTF throws UTFDataFormatException for
	 * any string over 65535 encoded bytes.
	 */
	static void writeTexts(DataOutputStream out, String[] texts) throws IOException {
		out.writeByte(texts.length);
		for (int i = 0; i < texts.length; i++) {
			out.writeUTF(texts[i]);
		}
	}

	// a format 0 MIDI file: one track, a few quarter notes at 96 ticks each
	static void writeTune() throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		// Delta 0, then a program change on channel 0 to program 0.
		track.write(new byte[] {0, (byte)0xC0, 0});
		int[] notes = {60, 64, 67, 72, 67, 64};
		for (int i = 0; i < notes.length; i++) {
			// Each note is a note-on at velocity 100, a delta of 0x60 (96 ticks, one byte because
			// it is under 128), then a note-off. Six notes give six quarter notes.
			track.write(new byte[] {0, (byte)0x90, (byte)notes[i], 100, 0x60, (byte)0x80, (byte)notes[i], 0});
		}
		// The end-of-track meta event, which the track must close with.
		track.write(new byte[] {0, (byte)0xFF, 0x2F, 0});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Header: a length of 6, format 0, one track, and a division of 96 ticks per quarter. The
		// track length comes from track.size(), which is 3 + 6×8 + 4 = 55 bytes.
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		out.writeInt(track.size());
		track.writeTo(out);
		save("snd/tune.mid", bytes);
	}

	// ---- placeholder images: name, width, height ----
	// blank, but for what shows a value: the number strips get their glyphs (smallnum and
	// num1/num2 16 cells "0123456789/+-", goldnum 10 digits), the HUD bars a colour, and the
	// cover, drawn over the whole screen, is opaque
	static final Object[][] IMAGES = {
		{"logo_1", 100, 40},
		{"logo_2", 100, 40},
		{"logo_3", 100, 40},
		{"s_s", 16, 16},
		{"yun", 24, 12},
		{"fengmian", 128, 160},
		{"xiaojiantou", 8, 6},
		{"smallnum", 80, 7},
		{"gold", 16, 12},
		{"goldnum", 50, 7},
		{"hp", 63, 8},
		{"mp", 48, 7},
		{"exp", 48, 7},
		{"ui", 72, 34},
		{"num1", 112, 9},
		{"num2", 112, 9},
		{"loading_1", 36, 36},
		{"tishi", 64, 10},
		{"pause", 80, 40},
		{"needSound", 100, 30},
		{"yes", 24, 12},
		{"no", 24, 12}};

	static void writeImages() throws IOException {
		for (int i = 0; i < IMAGES.length; i++) {
			String name = (String)IMAGES[i][0];
			int w = (Integer)IMAGES[i][1], h = (Integer)IMAGES[i][2];
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			java.awt.Graphics2D g = img.createGraphics();
			// A value of 0 means no fill, so the cover uses opaque black. 0xFF000000 is non-zero
			// only because of its alpha byte.
			int bar = name.equals("hp") ? 0xFFD02020 : name.equals("mp") ? 0xFF2040D0 : name.equals("exp") ? 0xFF20B020 : name.equals("fengmian") ? 0xFF000000 : 0;
			if (bar != 0) {
				g.setColor(new java.awt.Color(bar, true));
				g.fillRect(0, 0, w, h);
			}
			// endsWith matches smallnum and goldnum, and startsWith matches num1 and num2.
			if (name.endsWith("num") || name.startsWith("num")) {
				int cells = name.equals("goldnum") ? 10 : 16;
				g.setColor(name.equals("goldnum") ? java.awt.Color.YELLOW : java.awt.Color.WHITE);
				g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, h + 1));
				// Only the 13 glyphs of the string exist, so in 16-cell strips the last three
				// cells stay blank. Cells are w / cells wide: 80 / 16 = 5 px for smallnum, and 112
				// / 16 = 7 px for num1 and num2.
				for (int c = 0; c < Math.min(cells, 13); c++) {
					g.drawString("0123456789/+-".substring(c, c + 1), c * w / cells, h - 1);
				}
			}
			// PNG keeps the ARGB alpha, so the unfilled images stay fully transparent.
			ImageIO.write(img, "png", new File(OUT + "img/" + name + ".png"));
		}
	}
}
