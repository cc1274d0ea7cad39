package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music: the game's one tune, looped. A phone or emulator without a media backend stays silent.
 */
public final class Sound {
	private static Player player;

	public static void play(int tune) {
		stop();
		try {
			InputStream is = "".getClass().getResourceAsStream("/snd/tune.mid");
			player = Manager.createPlayer(is, "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Throwable e) {
			player = null;
		}
	}

	public static void stop() {
		if (player != null) {
			try {
				player.close();
			} catch (Throwable e) {
			}
			player = null;
		}
	}
}
