/*
 * Shows one of 20 messages on a black screen under an animated sprite and image 284. showDialog
 * loads the sprite, the image and the messages once and picks a random message. drawDialog does
 * nothing until then; afterwards each call draws everything, advances the sprite animation and
 * flushes the frame.
 */
package velmevio;

public class MessageDialog {

	boolean initialized;

	Coefficients cursor;

	ItemRecord sprite;

	int messageIndex;

	String[] messages;

	private GameCanvas game;

	private SpriteLoader spriteLoader;

	private ImageCache imageCache;

	private Renderer painter;

	private TextDrawer textDrawer;

	private ResourceLoader resourceLoader;

	public MessageDialog() {
		cursor = new Coefficients();
		sprite = new ItemRecord();
		messages = new String[20];
		game = GameCanvas.instance;
	}

	public void bindServices() {
		spriteLoader = game.spriteLoader;
		imageCache = game.imageCache;
		painter = game.painter;
		textDrawer = game.textDrawer;
		resourceLoader = game.resourceLoader;
	}

	/**
	 * Guarded by initialized, so the chosen message stays the same on later calls. hideDialog does
	 * not clear it.
	 */
	public void showDialog() {
		if (!initialized) {
			spriteLoader.loadSprite("entity", 28, sprite);
			spriteLoader.resetCursor(cursor);
			imageCache.getImage(284, false);
			initialized = true;
			messageIndex = game.nextRandomInRange(0, 19);
			loadMessages();
		}
	}

	public void hideDialog() {
	}

	public void drawDialog() {
		if (initialized) {
			painter.clearToBlack();
			spriteLoader.drawCursorFrame(sprite, cursor, textDrawer.centerX, textDrawer.centerY, false);
			CachedFrame img = imageCache.getImage(284, true);
			textDrawer.drawAlignedImage(textDrawer.centerX, textDrawer.centerY - 20, img.width, img.height, img, 0, 0,
					0, 0, 0, 4);
			spriteLoader.advanceCursor(sprite, cursor);
			String msg = messages[messageIndex];
			textDrawer.drawWrappedText(msg, textDrawer.centerX, textDrawer.centerY + 30, 18, 22, null,
					painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
			game.flushFrame();
		}
	}

	/**
	 * Entry 7 is read as a 2-byte header followed by 20 messages. Each message is a 1-byte length
	 * and that many bytes, so a 10-byte message takes 11 bytes.
	 */
	public void loadMessages() {
		byte[] data = resourceLoader.loadDatEntry(7);
		int offset = 2;
		for (int i = 0; i < 20; i++) {
			int len = ResourceLoader.readUnsigned(data, offset, 1);
			offset += 1;
			messages[i] = ResourceLoader.readString(data, offset, len);
			offset += len;
		}
		data = null;
	}
}
