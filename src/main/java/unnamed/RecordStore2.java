/*
 * Saves and restores the game in three RMS record stores, picked by store name. create serializes
 * the state for a name into a byte array and writes it to the given record; load reads the same
 * fields back in the same order. The two methods therefore have to change together. CL_GAME_TL and
 * CL_GAME_RL also depend on Battle.flags and Quest.all already having their lengths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * The saves, in record stores: CL_GAME_CF the settings (the notice accepted), CL_GAME_TL the
 * player and the map, CL_GAME_RL the event flags, the quest states and the actors saved across
 * maps.
 */
public class RecordStore2 {
	/**
	 * Only the ids of these two slots are saved; load rebuilds them as kind 0 through
	 * ItemStat.create.
	 */
	public static ItemStat[] equipped = new ItemStat[2];
	/**
	 * Count of each item held, by item id.
	 */
	public static short[] items = new short[16];
	public static ActorPlayer savedPlayer;

	/**
	 * Reads a store's record into the game; false when it is absent.
	 */
	public static boolean load(String name, int recordId) {
		try {
			// The false argument opens only an existing store, so a missing store throws and load
			// answers false.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] b = rs.getRecord(recordId);
			rs.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
			// This store's content is never read; finding the record is enough to mark the notice
			// as accepted.
			if (name.equals("CL_GAME_CF")) {
				Story.mode = 0;
			} else if (name.equals("CL_GAME_TL")) {
				GameScreen.mapId = in.readShort();
				ActorPlayer p = savedPlayer = new ActorPlayer();
				// create writes posX >> 8, so only the whole part comes back. For example, posX
				// 0x1280 is saved as 18.
				p.setPosition(in.readShort(), in.readShort());
				p.direction = in.readShort();
				for (int i = 0; i < p.stats.length; i++) {
					p.stats[i] = in.readShort();
				}
				p.gold = in.readInt();
				for (int i = 0; i < equipped.length; i++) {
					equipped[i] = ItemStat.create((short)0, in.readShort());
				}
				for (int i = 0; i < items.length; i++) {
					items[i] = in.readShort();
				}
			} else {
				for (int i = 0; i < Battle.flags.length; i++) {
					Battle.flags[i] = in.readShort();
				}
				for (int i = 0; i < Quest.all.length; i++) {
					Quest.all[i].status = in.readShort();
				}
				// The map is emptied first, so actors absent from the save do not carry over.
				GameScreen.savedActors.clear();
				for (int n = in.readShort(); n > 0; n--) {
					String key = in.readUTF();
					short[] v = new short[in.readShort()];
					for (int i = 0; i < v.length; i++) {
						v[i] = in.readShort();
					}
					GameScreen.savedActors.put(key, v);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the game's present state into a store's record, making the store if needed.
	 */
	public static void create(String name, int recordId) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (name.equals("CL_GAME_CF")) {
				// A single true is written; load only checks that the record exists.
				out.writeBoolean(true);
			} else if (name.equals("CL_GAME_TL")) {
				ActorPlayer p = GameScreen.player;
				out.writeShort(GameScreen.mapId);
				out.writeShort(p.posX >> 8);
				out.writeShort(p.posY >> 8);
				out.writeShort(p.direction);
				for (int i = 0; i < p.stats.length; i++) {
					out.writeShort(p.stats[i]);
				}
				out.writeInt(p.gold);
				for (int i = 0; i < equipped.length; i++) {
					out.writeShort(equipped[i].id);
				}
				for (int i = 0; i < items.length; i++) {
					out.writeShort(items[i]);
				}
			} else {
				for (int i = 0; i < Battle.flags.length; i++) {
					out.writeShort(Battle.flags[i]);
				}
				for (int i = 0; i < Quest.all.length; i++) {
					out.writeShort(Quest.all[i].status);
				}
				// The layout is a count, then per actor its key, its length and its shorts, as
				// load reads them.
				out.writeShort(GameScreen.savedActors.size());
				for (Enumeration e = GameScreen.savedActors.keys(); e.hasMoreElements();) {
					String key = (String)e.nextElement();
					short[] v = (short[])GameScreen.savedActors.get(key);
					out.writeUTF(key);
					out.writeShort(v.length);
					for (int i = 0; i < v.length; i++) {
						out.writeShort(v[i]);
					}
				}
			}
			byte[] b = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// setRecord needs the id to exist. Empty records are added first, so recordId 1 on a
			// new store adds one record.
			while (rs.getNumRecords() < recordId) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(recordId, b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when CL_GAME_TL exists with at least one record; the record's content is not checked.
	 */
	public static boolean hasSave() {
		try {
			RecordStore rs = RecordStore.openRecordStore("CL_GAME_TL", false);
			boolean has = rs.getNumRecords() > 0;
			rs.closeRecordStore();
			return has;
		} catch (Exception e) {
			return false;
		}
	}
}
