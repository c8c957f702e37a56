package velmevio;

/**
 * Mode constants for sectionState.kind.
 */
public class EmoticonView {

	public final int idleMode = 0;

	public final int walkMode = 1;

	public final int attackMode = 2;

	public final int hurtMode = 3;

	public final int deadMode = 4;

	public final int endMode = 5;

	private GameCanvas game;

	private SpriteLoader painter;

	private BattleField board;

	private MapRenderer camera;

	public EmoticonView() {
		game = GameCanvas.instance;
	}

	public void bindServices() {
		painter = game.spriteLoader;
		board = game.battleField;
		camera = game.mapRenderer;
	}

	/**
	 * The emoticon sheet loads once and is shared through board.units.dirty.
	 */
	public void showEmoticon(FrameContext ctx, byte kind) {
		ctx.emoticon.active = true;
		ctx.emoticon.kind = kind;
		painter.resetCursor(ctx.emoticon.cursor);
		ctx.emoticon.cursor.group = kind;
		if (!board.units.emoticonLoaded) {
			painter.loadSprite("emoticon", 0, board.units.emoticonSprite);
			board.units.emoticonLoaded = true;
		}
	}

	/**
	 * Always false.
	 */
	public boolean updateEmoticon(FrameContext ctx) {
		return false;
	}

	public void drawEmoticon(FrameContext ctx) {
		if (ctx.emoticon.active) {
			boolean dir = ctx.facingRight ? (board.units.sprites[ctx.typeId].mirrored ? (true)
					: (!true))
					: (board.units.sprites[ctx.typeId].mirrored ? (!true)
							: true);
			Rect cursorBox = painter.getAnimationBox(
					board.units.sprites[ctx.typeId], 0, 0, dir);
			int cursorX = ctx.pixelPos.first + cursorBox.x
					+ (cursorBox.width >> 1) - camera.layout.cellWidth
					* camera.layout.firstColumn - camera.layout.scrollOffsetX
					+ camera.layout.originX;
			int cursorY = ctx.pixelPos.second + cursorBox.y
					- camera.layout.cellHeight * camera.layout.firstRow
					- camera.layout.scrollOffsetY + camera.layout.originY + ctx.depth;
			// Hurt and dead always pass false as the last draw argument. Other kinds pass dir.
			int dx = (ctx.emoticon.kind != hurtMode && ctx.emoticon.kind != deadMode) ? (dir ? 0
					: 1) : 1;
			// Drawn 20 pixels right when isStereo, otherwise 20 pixels left.
			painter.drawCursorFrame(board.units.emoticonSprite,
					ctx.emoticon.cursor, cursorX + 20
							* (ctx.facingRight ? 1 : -1), cursorY, dx == 0 ? true
							: false);
		}
	}
}
