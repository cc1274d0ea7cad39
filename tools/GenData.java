// Writes the game's data files and placeholder images into src/main/resources.
// Run from the project root: java tools/GenData.java
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class GenData {
	static final String OUT = "src/main/resources/";

	public static void main(String[] args) throws IOException {
		new File(OUT + "bin").mkdirs();
		new File(OUT + "img").mkdirs();
		new File(OUT + "snd").mkdirs();
		writeMenu();
		writeImages();
	}

	static void save(String path, ByteArrayOutputStream bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(OUT + path);
		bytes.writeTo(out);
		out.close();
	}

	// ---- menu, help, about, links, notices (MenuData, Story) ----
	static void writeMenu() throws IOException {
	}

	// ---- placeholder images: name, width, height ----
	static final Object[][] IMAGES = {
	};

	static void writeImages() throws IOException {
		for (int i = 0; i < IMAGES.length; i++) {
			BufferedImage img = new BufferedImage(((Integer) IMAGES[i][1]).intValue(), ((Integer) IMAGES[i][2]).intValue(), BufferedImage.TYPE_INT_ARGB);
			ImageIO.write(img, "png", new File(OUT + "img/" + IMAGES[i][0] + ".png"));
		}
	}
}
