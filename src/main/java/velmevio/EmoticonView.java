/*
 * Shows an emoticon above a unit. showEmoticon marks ctx.emoticon active, stores kind and uses it
 * as the cursor group. drawEmoticon places the current frame at the unit's first-animation box,
 * shifted 20 pixels by facing. updateEmoticon returns false and changes nothing.
 */
package velmevio;

/**
 * Mode constants for emoticon.kind.
 */
public class EmoticonView {

	public final int idleMode = 0;

	public final int walkMode = 1;

	public final int attackMode = 2;

	public final int hurtMode = 3;

	public final int deadMode = 4;

	public final int endMode = 5;

	private GameCanvas game;

	private SpriteLoader spriteLoader;

	private BattleField battleField;

	private MapRenderer mapRenderer;

	public EmoticonView() {
		game = GameCanvas.instance;
	}

	public void bindServices() {
		spriteLoader = game.spriteLoader;
		battleField = game.battleField;
		mapRenderer = game.mapRenderer;
	}

	/**
	 * The emoticon sheet loads once and is shared through battleField.units.emoticonLoaded.
	 */
	public void showEmoticon(FrameContext ctx, byte kind) {
		ctx.emoticon.active = true;
		ctx.emoticon.kind = kind;
		spriteLoader.resetCursor(ctx.emoticon.cursor);
		ctx.emoticon.cursor.group = kind;
		if (!battleField.units.emoticonLoaded) {
			spriteLoader.loadSprite("emoticon", 0, battleField.units.emoticonSprite);
			battleField.units.emoticonLoaded = true;
		}
	}

	public boolean updateEmoticon(FrameContext ctx) {
		return false;
	}

	public void drawEmoticon(FrameContext ctx) {
		if (ctx.emoticon.active) {
			boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
					: !battleField.units.sprites[ctx.typeId].mirrored;
			// The box comes from group 0, animation 0 of the unit's sheet rather than the unit's
			// current cursor, so the anchor does not follow the unit's animation.
			Rect cursorBox = spriteLoader.getAnimationBox(
					battleField.units.sprites[ctx.typeId], 0, 0, dir);
			int cursorX = ctx.pixelPos.first + cursorBox.x
					+ (cursorBox.width >> 1) - mapRenderer.layout.cellWidth
					* mapRenderer.layout.firstColumn - mapRenderer.layout.scrollOffsetX
					+ mapRenderer.layout.originX;
			int cursorY = ctx.pixelPos.second + cursorBox.y
					- mapRenderer.layout.cellHeight * mapRenderer.layout.firstRow
					- mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY + ctx.depth;
			// Mirroring (dx 0) happens only when kind is neither hurtMode nor deadMode and dir is
			// true. Hurt and dead emoticons are never mirrored.
			int dx = (ctx.emoticon.kind != hurtMode && ctx.emoticon.kind != deadMode) ? (dir ? 0
					: 1) : 1;
			// Drawn 20 pixels right when facingRight, otherwise 20 pixels left.
			spriteLoader.drawCursorFrame(battleField.units.emoticonSprite,
					ctx.emoticon.cursor, cursorX + 20
							* (ctx.facingRight ? 1 : -1), cursorY, dx == 0);
		}
	}
}
