/*
 * Plays one Animation sequence at a screen point. advance counts ticks and moves to the next frame
 * once the tick reaches that frame's first short. drawFrame renders the current frame, mirrored
 * when direction is negative.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One playing of an animation's sequence at a screen point. It ends (state 4) after its last
 * frame; direction -1 mirrors it.
 */
public class Effect {
	private Animation animation;
	public int x;
	public int y;
	private short sequence;
	private int frame;
	private int tick;
	private int state;
	public int direction = 1;

	public Effect(Animation animation, int x, int y, short sequence) {
		this.animation = animation;
		this.x = x;
		this.y = y;
		this.sequence = sequence;
	}

	public void advance() {
		if (state == 4) {
			return;
		}
		short[][] seq = animation.frames[sequence];
		// For example, a frame whose first short is 3 is shown for three advance calls. Past the
		// last frame, frame stays on it and state becomes 4.
		if (++tick >= seq[frame][0]) {
			tick = 0;
			if (++frame >= seq.length) {
				frame = seq.length - 1;
				state = 4;
			}
		}
	}

	public void draw(Graphics g) {
		drawFrame(g, null);
	}

	public void drawFrame(Graphics g, Sprite[] set) {
		animation.drawFrame(g, sequence, frame, x, y, direction < 0, set == null ? Animation.sprites : set);
	}

	public boolean hasState(int s) {
		return state == s;
	}

	public void release() {
		animation = null;
		state = 4;
	}
}
