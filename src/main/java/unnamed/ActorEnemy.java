package unnamed;

/**
 * An enemy: comes at the player within its area and hurts it on contact. At HP 0 it pays its
 * EXP and gold, starts its event, and is released, refusing a normal spawn until it
 * leaves range (with flag 0x40).
 */
public class ActorEnemy extends Actor {
	public static boolean frozen;
	private int cooldown;

	public void updateLogic() {
		vx = 0;
		vy = 0;
		if (stats[0] <= 0) {
			ActorPlayer p = GameScreen.player;
			p.addExp(field(6));
			p.gold += field(6);
			setField(actorId, (short)2, field(2) | 0x2);
			Battle.start(field(4));
			GameScreen.releaseActor(slot);
			return;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		ActorPlayer p = GameScreen.player;
		int dx = (p.posX - posX) >> 8;
		int dy = (p.posY - posY) >> 8;
		int dist = Draw.distance(dx, dy);
		if (dist <= 14) {
			if (cooldown == 0) {
				p.hurt(Math.max(1, stats[4] - p.stats[5]));
				cooldown = 20;
			}
		} else if ((dist < 100) && (Actor.counter % 2 == 0)) {
			vx = dx > 2 ? 1 : dx < -2 ? -1 : 0;
			vy = dy > 2 ? 1 : dy < -2 ? -1 : 0;
			direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 1 : 0);
		}
	}
}
