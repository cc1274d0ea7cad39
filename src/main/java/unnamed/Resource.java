package unnamed;

/**
 * The map being loaded, filled by GameScreen from /bin/map.bin: three tile layers (ground,
 * decoration, walls), the back and front objects, and the map sprites they use.
 */
public class Resource {
	private static Resource instance;
	public static byte tileWidth;
	public static byte tileHeight;
	public static Sprite[] sprites;
	public static long[] loadedSprites;
	public int columns;
	public int rows;
	public short width;
	public short height;
	public byte[] layer1;
	public byte[] layer2;
	public byte[] layer3;
	/**
	 * Tiles that stop walking: those of layer 3.
	 */
	public boolean[] solid;
	public int backCount;
	public short[] backIds;
	public short[][] backFrames;
	public byte[] backPositions;
	public byte[] backFlags;
	public int frontCount;
	public short[] frontIds;
	public short[][] frontFrames;
	public byte[] frontPositions;
	public byte[] frontFlags;

	public static Resource getInstance() {
		if (instance == null) {
			instance = new Resource();
		}
		if (sprites == null) {
			sprites = new Sprite[GameData.mapSpriteCount];
		}
		return instance;
	}

	public void buildLayers() {
		solid = new boolean[columns * rows];
		for (int i = 0; i < solid.length; i++) {
			solid[i] = layer3[i] != 0;
		}
	}
}
