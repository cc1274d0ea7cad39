package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * The start: creates the one GameScreen and shows it. GameScreen's own thread runs the frames.
 */
public class CMIDlet extends MIDlet {
	public static CMIDlet instance;
	private GameScreen screen;

	public CMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		GameScreen.running = false;
		notifyDestroyed();
	}
}
