package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of the map, made from its entry in GameData.actorData (fields: 0 npc id, 1 HP, 2
 * flags, 3 mode, 4 event, 5 attack, 6 EXP and gold it gives, 7 direction, 8 x, 9 y, 10 to 13 its
 * area {x0, y0, x1, y1}, 15 the camera mode of a focus sequence). Flags: 0x2 refuses a normal
 * spawn, 0x4 always live, 0x8 drawn, 0x10 saved across maps, 0x40 clears 0x2 on leaving range,
 * 0x80 disabled. The base class is an event zone: it starts its event when the player steps in.
 */
public class Actor {
	public static short[] tempRect = new short[4];
	/**
	 * Frames since the map started.
	 */
	public static int counter;
	public int posX;
	public int posY;
	/**
	 * 0 up, 1 down, 2 left, 3 right.
	 */
	public int direction;
	public int mode;
	public int flags;
	public short[] stats = new short[40];
	public int actorId = -1;
	public int slot;
	public int layer;
	public int depth = -1;
	public int color;
	public Effect attached;
	public int focusOrder = -1;
	public int focusTimer;
	public boolean moving;
	public boolean acting;
	public int moveTargetX;
	public int moveTargetY;
	public int actionTimer;
	protected int vx;
	protected int vy;
	protected int hurtTimer;
	private boolean inside;

	public boolean spawn(int slot, int actorId, boolean ignoreFlags) {
		this.slot = slot;
		this.actorId = actorId;
		focusOrder = -1;
		moving = false;
		acting = false;
		attached = null;
		vx = 0;
		vy = 0;
		layer = 0;
		short[] d = GameData.actorData;
		int o = GameData.actorOffsets[actorId];
		if (((d[o + 2] & 0x2) != 0) && !ignoreFlags) {
			return false;
		}
		flags = d[o + 2] & 0xFFFF;
		mode = d[o + 3];
		direction = d[o + 7];
		posX = d[o + 8] << 8;
		posY = d[o + 9] << 8;
		stats[0] = d[o + 1];
		stats[1] = d[o + 1];
		stats[4] = d[o + 5];
		inside = false;
		return true;
	}

	public boolean despawn() {
		if (attached != null) {
			attached.release();
			attached = null;
		}
		return true;
	}

	public void activate() {
		depth = posY >> 8;
	}

	/**
	 * A released actor can no longer finish its scripted move or action.
	 */
	public void onRemoved() {
		if (moving) {
			moving = false;
			Battle.moveCount--;
		}
		if (acting) {
			acting = false;
			Battle.actionCount--;
		}
	}

	public void update() {
		if (hurtTimer > 0) {
			hurtTimer--;
		}
		depth = (flags & 0x88) == 0x8 ? posY >> 8 : -1;
	}

	public void updateLogic() {
		int px = GameScreen.player.posX >> 8;
		int py = GameScreen.player.posY >> 8;
		int o = GameData.actorOffsets[actorId];
		short[] d = GameData.actorData;
		boolean in = (px >= d[o + 10]) && (px < d[o + 12]) && (py >= d[o + 11]) && (py < d[o + 13]);
		if (in && !inside) {
			Battle.start(field(4));
		}
		inside = in;
	}

	/**
	 * Moves by the speed that the logic set, stopped by walls and by the actor's area.
	 */
	public void updateMotion() {
		if ((vx == 0) && (vy == 0)) {
			return;
		}
		int x = (posX >> 8) + vx;
		int y = (posY >> 8) + vy;
		if (actorId > 0) {
			int o = GameData.actorOffsets[actorId];
			short[] d = GameData.actorData;
			x = Math.max(d[o + 10], Math.min(x, d[o + 12] - 1));
			y = Math.max(d[o + 11], Math.min(y, d[o + 13] - 1));
		}
		if (!GameMap.isSolid(x, posY >> 8)) {
			posX = x << 8;
		}
		if (!GameMap.isSolid(posX >> 8, y)) {
			posY = y << 8;
		}
	}

	public void draw(Graphics g) {
		int x = (posX >> 8) - Camera.x;
		int y = (posY >> 8) - Camera.y;
		g.setClip(0, 0, 128, 160);
		g.setColor(hurtTimer % 2 == 1 ? 0xFFFFFF : color);
		g.fillRect(x - 6, y - 16, 12, 16);
		g.setColor(0);
		g.fillRect(x - 1 + DX[direction] * 4, y - 9 + DY[direction] * 6, 3, 3);
	}

	static final int[] DX = { 0, 0, -1, 1 };
	static final int[] DY = { -1, 1, 0, 0 };

	/**
	 * Walks the actor's part of the running focus sequence: pairs of direction and frames. The
	 * actors start on the sequence's first step, so its setup leaves their timers at 0.
	 */
	public void stepFocus() {
		if (GameScreen.focusStep <= 0) {
			return;
		}
		short[] steps = GameData.sceneData[GameScreen.focusIdx][focusOrder];
		int t = focusTimer++;
		for (int i = 0; i + 1 < steps.length; i += 2) {
			if (t < steps[i + 1]) {
				direction = steps[i];
				posX += DX[direction] << 8;
				posY += DY[direction] << 8;
				return;
			}
			t -= steps[i + 1];
		}
	}

	/**
	 * One step of a scripted move toward moveTargetX, moveTargetY.
	 */
	public void stepMove() {
		int dx = moveTargetX - (posX >> 8);
		int dy = moveTargetY - (posY >> 8);
		if ((dx == 0) && (dy == 0)) {
			moving = false;
			Battle.moveCount--;
			return;
		}
		posX += (dx > 0 ? Math.min(dx, 2) : Math.max(dx, -2)) << 8;
		posY += (dy > 0 ? Math.min(dy, 2) : Math.max(dy, -2)) << 8;
		direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 1 : 0);
	}

	public void stepAction() {
		if (--actionTimer <= 0) {
			acting = false;
			Battle.actionCount--;
		}
	}

	/**
	 * The masks carry bit 31; every other bit of the mask must be set.
	 */
	public boolean hasFlags(int mask) {
		return (flags & mask & 0x7FFFFFFF) == (mask & 0x7FFFFFFF);
	}

	/**
	 * 0x4000 | n reads field n of the actor's data entry.
	 */
	public int query(int key) {
		return field(key & 0xFF);
	}

	int field(int index) {
		return GameData.actorData[GameData.actorOffsets[actorId] + index];
	}

	/**
	 * The callers only disable: the actor is hidden and flagged 0x80.
	 */
	public void setEnabled(boolean on) {
		flags = (flags & ~0x8) | 0x80;
		depth = -1;
	}

	public void applyDirection(int d) {
		direction = d;
	}

	public void applyMode(int m) {
		mode = m;
		vx = 0;
		vy = 0;
	}

	public void centerCamera() {
		Camera.targetX = posX >> 8;
		Camera.targetY = (posY >> 8) - 8;
	}

	public void playExpression(int i) {
		attached = new Effect(GameData.animations[GameData.expressionIndex], 0, 0, (short)i);
	}

	/**
	 * Takes damage, shown as a number over the actor.
	 */
	public void hurt(int damage) {
		stats[0] -= damage;
		hurtTimer = 6;
		Overlay.add(posX >> 8, (posY >> 8) - 20, damage);
	}

	public static void setField(int actorId, short field, int value) {
		GameData.actorData[GameData.actorOffsets[actorId] + field] = (short)value;
	}

	/**
	 * The actor data fields kept for actors saved across maps (flags, direction, x, y, mode),
	 * and no stats.
	 */
	public static byte[][] savedFields() {
		return new byte[][] { { 2, 7, 8, 9, 3 }, null };
	}

	/**
	 * Exit directions are given as key bits: 2 down, 4 left, 8 right (no exit faces up).
	 */
	public static int directionFor(int exitDir) {
		switch (exitDir) {
		case 4:
			return 2;
		case 8:
			return 3;
		}
		return 1;
	}
}
