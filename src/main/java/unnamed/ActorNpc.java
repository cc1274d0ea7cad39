package unnamed;

/**
 * A person: stands (mode 0) or wanders in its area (mode 1); talking to it starts its event.
 */
public class ActorNpc extends Actor {
	public ActorNpc() {
		color = 0x66CCFF;
	}

	public void updateLogic() {
		if ((mode == 1) && (Actor.counter % 24 == 0)) {
			int d = Draw.random(-1, 3);
			vx = d < 0 ? 0 : DX[d];
			vy = d < 0 ? 0 : DY[d];
			if (d >= 0) {
				direction = d;
			}
		}
	}
}
