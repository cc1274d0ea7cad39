package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: width, height and an ARGB colour, made into an image when read. release() drops the
 * image; the sprite is then read again when needed.
 */
public class Sprite {
	public Image image;
	public short width;
	public short height;

	public static Sprite read(DataInputStream in) throws IOException {
		Sprite s = new Sprite();
		s.width = in.readShort();
		s.height = in.readShort();
		int[] pixels = new int[s.width * s.height];
		int color = in.readInt();
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = color;
		}
		s.image = Image.createRGBImage(pixels, s.width, s.height, true);
		return s;
	}

	public void draw(Graphics g, int x, int y, boolean mirror) {
		g.drawRegion(image, 0, 0, width, height, mirror ? 2 : 0, x, y, 20);
	}

	public void release() {
		image = null;
	}
}
