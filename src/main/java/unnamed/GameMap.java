package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the loaded map: the tile layers through a buffer that is redrawn when dirty or when the
 * view crosses a tile, the back objects under the actors and the front objects over them. Also
 * loads the map's events and runs its entry event.
 */
public class GameMap {
	public static Resource data;
	public static boolean dirty;
	/**
	 * 2 while no entry event runs, 1 while it runs, 0 once the entry has finished.
	 */
	public static int introMode;
	private static short entryEvent = -1;
	/**
	 * Written by GameScreen, always -1: every tile layer is drawn.
	 */
	public int drawLayer = -1;
	private static Image buffer;
	private static int bufferX;
	private static int bufferY;
	private static int tick;
	// placeholder tile colours: tiles have no art
	private static final int[] TILE_COLORS = { 0, 0x3a6b35, 0x7a6a3a, 0x2f4f7f, 0x5a5a5a, 0x8fbc5a };

	public GameMap(Resource r) {
		data = r;
		dirty = true;
	}

	public static void init() {
		introMode = 0;
		dirty = true;
	}

	public static boolean isSolid(int px, int py) {
		int c = px / Resource.tileWidth;
		int r = py / Resource.tileHeight;
		if ((px < 0) || (py < 0) || (c >= data.columns) || (r >= data.rows)) {
			return true;
		}
		return data.solid[r * data.columns + c];
	}

	public void draw(Graphics g, int camX, int camY) {
		int tw = Resource.tileWidth;
		int th = Resource.tileHeight;
		int ox = camX / tw;
		int oy = camY / th;
		if (buffer == null) {
			buffer = Image.createImage(128 + tw, 160 + th);
		}
		if (dirty || (ox != bufferX) || (oy != bufferY)) {
			Graphics b = buffer.getGraphics();
			b.setColor(0);
			b.fillRect(0, 0, 128 + tw, 160 + th);
			for (int r = 0; r <= 160 / th; r++) {
				for (int c = 0; c <= 128 / tw; c++) {
					if ((ox + c < data.columns) && (oy + r < data.rows)) {
						int i = (oy + r) * data.columns + ox + c;
						drawTile(b, data.layer1, i, c * tw, r * th, tw, th);
						drawTile(b, data.layer2, i, c * tw + 4, r * th + 4, tw - 8, th - 8);
						drawTile(b, data.layer3, i, c * tw, r * th, tw, th);
					}
				}
			}
			bufferX = ox;
			bufferY = oy;
			dirty = false;
		}
		g.setClip(0, 0, 128, 160);
		g.drawImage(buffer, ox * tw - camX, oy * th - camY, 20);
		drawObjects(g, data.backIds, data.backFrames, data.backPositions, data.backFlags, camX, camY, -1, -1);
	}

	private void drawTile(Graphics b, byte[] layer, int i, int x, int y, int w, int h) {
		if (layer[i] != 0) {
			b.setColor(TILE_COLORS[(layer[i] & 0xFF) % TILE_COLORS.length]);
			b.fillRect(x, y, w, h);
		}
	}

	/**
	 * Draws the front objects, leaving out one that covers the point x, y so the player stays in
	 * sight.
	 */
	public void drawForeground(int x, int y, Graphics g) {
		drawObjects(g, data.frontIds, data.frontFrames, data.frontPositions, data.frontFlags, Camera.x, Camera.y, x, y);
	}

	// positions hold tile x, y per placement; flags hold the object index and bit 0 = mirrored;
	// an object's frames are vertical offsets cycled every 4 frames
	private static void drawObjects(Graphics g, short[] ids, short[][] frames, byte[] positions, byte[] flags, int camX, int camY, int hideX, int hideY) {
		for (int i = 0; i < positions.length; i += 2) {
			int k = flags[i] & 0xFF;
			Sprite s = Resource.sprites[ids[k]];
			int x = (positions[i] & 0xFF) * Resource.tileWidth;
			int y = (positions[i + 1] & 0xFF) * Resource.tileHeight;
			if (frames[k].length > 0) {
				y += frames[k][tick / 4 % frames[k].length];
			}
			if ((hideX >= x) && (hideX < x + s.width) && (hideY >= y) && (hideY < y + s.height)) {
				continue;
			}
			s.draw(g, x - camX, y - camY, (flags[i + 1] & 1) != 0);
		}
	}

	/**
	 * Draws the effects attached to the active actors (expressions), and drops those that ended.
	 */
	public void drawEffects(Graphics g) {
		for (int i = GameScreen.actorHead; i >= 0; i = GameScreen.actorNext[i]) {
			Actor a = GameScreen.actors[i];
			if (a.attached != null) {
				a.attached.x = (a.posX >> 8) - Camera.x;
				a.attached.y = (a.posY >> 8) - Camera.y - 20;
				a.attached.drawFrame(g, GameData.sprites);
				a.attached.advance();
				if (a.attached.hasState(4)) {
					a.attached.release();
					a.attached = null;
				}
			}
		}
	}

	public void update(int camX, int camY, boolean first) {
		tick++;
		if (first) {
			dirty = true;
		}
	}

	/**
	 * Reads the map's events from /bin/script.bin into Battle.
	 */
	public static void loadScript(int mapId) {
		try {
			DataInputStream in = GameData.open("/bin/script.bin");
			for (int m = 0; m < mapId; m++) {
				in.readFully(new byte[in.readInt()]);
			}
			in.readInt();
			entryEvent = in.readShort();
			Battle.scripts = GameData.readShorts(in);
			Battle.scriptData = GameData.readShorts(in);
			Battle.texts = new String[in.readShort()];
			Battle.textSigns = new short[Battle.texts.length][];
			for (int i = 0; i < Battle.texts.length; i++) {
				Battle.texts[i] = in.readUTF();
				Battle.textSigns[i] = GameData.readShorts(in);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the map's entry event, if it has one.
	 */
	public void runEntryScript() {
		if (entryEvent >= 0) {
			Battle.start(entryEvent);
			introMode = 1;
		}
	}

	/**
	 * Ends the arrival on a map: the game is saved here.
	 */
	public void finishEntryScript() {
		introMode = 0;
		RecordStore2.create("CL_GAME_TL", 1);
		RecordStore2.create("CL_GAME_RL", 1);
	}
}
