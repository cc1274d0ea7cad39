/*
 * Loads animations and their sprites on demand from one packed file, and draws their frames. load
 * reads the sprite and animation tables, decodes each listed animation that is not loaded, marks
 * every sprite it uses in a bitset, then decodes only the marked sprites that are missing or
 * released. drawFrame draws one frame's parts from a sprite set, and release drops the frames so a
 * later load reads them again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An animation from /bin/animation.bin: sequences of frames, each frame a duration and parts
 * (sprite id, x, y). The sprites are shared in GameData.sprites.
 */
public class Animation {
	public static Sprite[] sprites;
	/**
	 * frames[sequence][frame] = {duration, sprite, dx, dy, sprite, dx, dy, ...}
	 */
	public short[][][] frames;

	public static int[] indicesForMap(int mapId) {
		short[] ids = GameData.mapAnimations[mapId];
		int[] r = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			r[i] = ids[i];
		}
		return r;
	}

	/**
	 * Reads the listed animations that are not loaded yet into into[], and the sprites they use
	 * that are missing or released into sprites[].
	 */
	public static void load(String path, int[] ids, Animation[] into, Sprite[] sprites) {
		try {
			DataInputStream in = GameData.open(path);
			// Each table holds count + 1 offsets: entry i spans offsets[i] to offsets[i + 1], and
			// the last offset is the byte length of the blob that follows.
			int[] spriteOffsets = new int[in.readShort() + 1];
			for (int i = 0; i < spriteOffsets.length; i++) {
				spriteOffsets[i] = in.readInt();
			}
			byte[] spriteData = new byte[spriteOffsets[spriteOffsets.length - 1]];
			in.readFully(spriteData);
			int[] offsets = new int[in.readShort() + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = in.readInt();
			}
			byte[] animData = new byte[offsets[offsets.length - 1]];
			in.readFully(animData);
			in.close();
			// One bit per sprite id, 64 to a long; sprite 70, for example, sets bit 6 of used[1].
			long[] used = new long[sprites.length / 64 + 1];
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				// A released animation keeps its object but has null frames, so it is decoded
				// again.
				if ((into[id] == null) || (into[id].frames == null)) {
					into[id] = read(new DataInputStream(new java.io.ByteArrayInputStream(animData, offsets[id], offsets[id + 1] - offsets[id])));
				}
				into[id].markSprites(used);
			}
			for (int k = 0; k < sprites.length; k++) {
				if (((used[k / 64] & 1L << k % 64) != 0L) && ((sprites[k] == null) || (sprites[k].image == null))) {
					sprites[k] = Sprite.read(new DataInputStream(new java.io.ByteArrayInputStream(spriteData, spriteOffsets[k], spriteOffsets[k + 1] - spriteOffsets[k])));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Animation read(DataInputStream in) throws IOException {
		Animation a = new Animation();
		a.frames = new short[in.readByte()][][];
		for (int s = 0; s < a.frames.length; s++) {
			a.frames[s] = new short[in.readByte()][];
			for (int f = 0; f < a.frames[s].length; f++) {
				// A frame is its duration and then three shorts per part, so a frame of 2 parts
				// holds 7 shorts.
				short[] frame = a.frames[s][f] = new short[1 + 3 * in.readByte()];
				for (int k = 0; k < frame.length; k++) {
					frame[k] = in.readShort();
				}
			}
		}
		return a;
	}

	public void markSprites(long[] bits) {
		for (int s = 0; s < frames.length; s++) {
			for (int f = 0; f < frames[s].length; f++) {
				for (int k = 1; k < frames[s][f].length; k += 3) {
					bits[frames[s][f][k] / 64] |= 1L << frames[s][f][k] % 64;
				}
			}
		}
	}

	public void drawFrame(Graphics g, int sequence, int frame, int x, int y, boolean mirror, Sprite[] set) {
		short[] parts = frames[sequence][frame];
		for (int k = 1; k < parts.length; k += 3) {
			Sprite s = set[parts[k]];
			// When mirrored, the part offset runs leftward from x and the sprite width is
			// subtracted, so the sprite's right edge lands at x minus the offset.
			s.draw(g, mirror ? x - parts[k + 1] - s.width : x + parts[k + 1], y + parts[k + 2], mirror);
		}
	}

	public void release() {
		frames = null;
	}
}
